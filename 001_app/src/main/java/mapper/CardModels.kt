package mapper

import android.content.Context
import com.braze.models.cards.Card
import jp.co.lantera.Notification.NotificationInfomation
import jp.co.lantera.common.CommonFragment

// Braze のカードをお知らせ一覧の項目にする (動いているお知らせ画面と同じ変換)
fun buildCardModel(context: Context, card: Card): NotificationInfomation =
    CommonFragment().getNotificationInformationForBraze(card)
