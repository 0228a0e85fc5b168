/*
 * Logs a Rakuten tap on the point select button, then calls the fragment's Rakuten point partner
 * launch, which goes through a confirmation dialog.
 */
package jp.co.lantera.Home

import jp.co.lantera.common.AnalyticsManager

/**
 * 楽天ポイントを表示する
 */
internal class LaunchRakutenPointAction(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        // 楽天ポイント
        AnalyticsManager.sendEvent("Point_Select_Button", mapOf("RAKUTEN" to "TAP"))

        // 楽天ポイントパートナー起動
        fragment.launchRakutenPointPartnerWithConfirmationDialog()
    }
}
