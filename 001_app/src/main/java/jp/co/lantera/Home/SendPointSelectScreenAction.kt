/*
 * Reports the point select screen view to analytics, passing the fragment's activity, which may be
 * null.
 */
package jp.co.lantera.Home

import jp.co.lantera.common.AnalyticsManager

/**
 * ポイントセレクト画面表示イベントを送る
 */
internal class SendPointSelectScreenAction(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        AnalyticsManager.sendScreen(fragment.activity, "HOME_POINT_SELECT")
    }
}
