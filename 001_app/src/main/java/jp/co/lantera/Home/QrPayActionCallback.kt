package jp.co.lantera.Home

import jp.co.lantera.common.AnalyticsManager

/**
 * コスモSS Pay登録ボタンのアクション
 */
internal class QrPayActionCallback(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        AnalyticsManager.sendEvent("QRKessai_Button", mapOf("MOVED_QR" to "TAP"))
        fragment.showQRPayPage()
    }
}
