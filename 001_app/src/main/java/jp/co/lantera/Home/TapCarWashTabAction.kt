/*
 * Forwards to the menu tab, which handles the car-wash tab tap.
 */
package jp.co.lantera.Home

/**
 * 洗車タブがタップされた時のアクション
 */
internal class TapCarWashTabAction(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        fragment.menuTab.tapCarWashTab()
    }
}
