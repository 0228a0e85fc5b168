/*
 * Passes the menu tab's vertical offset, possibly null, to the fragment's onboarding display.
 */
package jp.co.lantera.Home

/**
 * バナー非表示時のオンボーディングを表示する
 */
internal class BannerHideOnboardingCallback(private val fragment: HomeFragment):(Float?)->Unit {
    override fun invoke(offsetY: Float?) {
        fragment.showOnboarding(offsetY)
    }
}
