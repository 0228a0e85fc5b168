/*
 * Logs a d point tap on the point select button, then asks the fragment to show its d point
 * confirmation dialog.
 */
package jp.co.lantera.Home

import jp.co.lantera.common.AnalyticsManager

/**
 * ｄポイントを表示する
 */
internal class LaunchDPointAction(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        // ｄポイント
        AnalyticsManager.sendEvent("Point_Select_Button", mapOf("DPOINT" to "TAP"))

        // ｄポイント確認ダイアログ表示
        fragment.launchDPointConfirmDialog()
    }
}
