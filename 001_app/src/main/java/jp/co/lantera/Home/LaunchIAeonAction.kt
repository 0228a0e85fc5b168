/*
 * Logs an AEON tap on the point select button, then asks the fragment to show its AEON point
 * confirmation dialog.
 */
package jp.co.lantera.Home

import jp.co.lantera.common.AnalyticsManager

/**
 * AEONポイントを起動する
 */
internal class LaunchIAeonAction(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        // AEONポイント
        AnalyticsManager.sendEvent("Point_Select_Button", mapOf("IAEON" to "TAP"))

        // AEONポイント確認ダイアログ表示
        fragment.launchIAeonConfirmDialog()
    }
}
