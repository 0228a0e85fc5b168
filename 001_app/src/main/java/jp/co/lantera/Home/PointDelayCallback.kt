package jp.co.lantera.Home

/**
 * ポイント明細を表示する（ディープリンク）
 */
internal class PointDelayCallback(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        // Cards without a point detail leave the deeplink unanswered.
        if (fragment.isPointOK) {
            fragment.showPointDetailPage()
        }
    }
}
