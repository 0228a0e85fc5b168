/*
 * Forwards to the menu tab, which handles the coupon tab tap.
 */
package jp.co.lantera.Home

/**
 * クーポンタブがタップされた時のアクション
 */
internal class TapCouponTabAction(private val fragment: HomeFragment):()->Unit {
    override fun invoke() {
        fragment.menuTab.tapCouponTab()
    }
}
