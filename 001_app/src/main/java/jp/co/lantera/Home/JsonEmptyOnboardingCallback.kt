/*
 * Passes the menu tab's vertical offset, possibly null, to the fragment's onboarding display.
 */
package jp.co.lantera.Home

/**
 *  空の場合
 */
internal class JsonEmptyOnboardingCallback(private val fragment: HomeFragment):(Float?)->Unit {
    override fun invoke(offsetY: Float?) {
        fragment.showOnboarding(offsetY)
    }
}
