/*
 * Passes the menu tab's vertical offset, possibly null, to the fragment's onboarding display.
 */
package jp.co.lantera.Home

/**
 * バナーのオンボーディングを表示する
 */
internal class BannerShowOnboardingCallback(private val fragment: HomeFragment):(Float?)->Unit {
    override fun invoke(offsetY: Float?) {
        fragment.showOnboarding(offsetY)
    }
}
