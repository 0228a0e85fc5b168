package jp.co.lantera.Home

import jp.co.lantera.common.AnalyticsManager

/**
 * d払い未導入SSでの支払い方法選択・追加ボタンのアクション
 */
internal class DPayActionCallback(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        AnalyticsManager.sendEvent("QRKessai_Button", mapOf("DPAY_LIMIT" to "TAP"))
        fragment.showQRPayPage()
    }
}
