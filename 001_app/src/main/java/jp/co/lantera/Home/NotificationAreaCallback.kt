/*
 * Decides what the home screen's notification area shows when a Braze card, possibly null,
 * arrives, weighing it against the unread Popinfo message given at construction. If both are
 * missing, the layout is hidden on the UI thread. If only one exists, it is shown. If both exist,
 * the fragment's category ranking decides, and within the same category the newer one wins.
 */
package jp.co.lantera.Home

import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import com.braze.models.cards.Card
import jp.co.lantera.R
import jp.quavalor.popinfo.sdk.data.PopinfoMessage

/**
 * お知らせエリア表示コールバック
 */
internal class NotificationAreaCallback(
    val noRead: PopinfoMessage?,
    val fragment: HomeFragment,
    val view: View
): (Card?) -> Unit {

    /** お知らせエリアに表示する情報を決定する
     * @param card Brazeのお知らせカード情報
     * */
    override fun invoke(card: Card?) {
        if ( noRead == null && card == null ){
            // 両方null
            fragment.activity?.runOnUiThread {
                val notificationView = view.findViewById<RelativeLayout>(R.id.notificationLayout)
                notificationView.isVisible = false
            }
        } else if ( noRead != null && card == null) {
            // Popinfoの情報が優先
            fragment.setNotificationArea( view , noRead )
        } else if ( noRead == null && card != null ) {
            // Brazeの情報が優先
            fragment.setNotificationArea( view , null, fragment.getNotificationInformationForBraze(card) )
        } else {
            // 両方あり
            // カテゴリーの表示優先順位で判定し、同カテゴリーは新しい方を表示
            val noReadCategory = fragment.getCompareCategory(noRead?.category ?: "")
            // A missing category on either side is passed as an empty string to
            // getCompareCategory.
            val cardCategory = fragment.getCompareCategory(card?.extras?.get("category") ?: "")
            // 同じカテゴリの場合は最新の情報のみ表示
            if (noReadCategory == cardCategory) {
                // updated is multiplied by 1000 before the comparison, so updated 1700 against
                // sentTime 1700000 is a tie, and a tie goes to Popinfo.
                if ((noRead?.sentTime ?: 0L) >= (card?.updated ?: 0L) * 1000) {
                    // Popinfoの情報が新しい
                    fragment.setNotificationArea( view , noRead )
                } else {
                    // Brazeの情報が新しい
                    fragment.setNotificationArea( view , null, fragment.getNotificationInformationForBraze(card!!) )
                }
            } else {
                // カテゴリーによる表示優先順位にあわせて表示
                if (fragment.getCategoryOrder(noReadCategory) < fragment.getCategoryOrder(
                        cardCategory
                    )) {
                    // Popinfoの情報が優先
                    fragment.setNotificationArea( view , noRead )
                } else {
                    // Brazeの情報が優先
                    fragment.setNotificationArea( view , null, fragment.getNotificationInformationForBraze(card!!) )
                }
            }
        }
    }
}
