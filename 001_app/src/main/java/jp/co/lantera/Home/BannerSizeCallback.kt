/*
 * Resizes the banner carousel to the reported height-to-width rate, then starts it and turns the
 * banner tab on; a rate of zero or less hides the carousel instead.
 */
package jp.co.lantera.Home

/**
 * バナーのサイズ画面サイズ変更コールバック
 */
internal class BannerSizeCallback(private val fragment: HomeFragment):(Double)->Unit {
    override fun invoke(rate: Double) {
        if (rate > 0) {
            val layoutParams = fragment.carouselView!!.layoutParams
            layoutParams.width = fragment.carouselView!!.width
            // Height is width times rate: a width of 1080 and a rate of 0.5 give 540.
            layoutParams.height = (fragment.carouselView!!.width * rate).toInt()
            fragment.carouselView!!.layoutParams = layoutParams
            fragment.carouselView?.autoScroll(3000, 3000)
            fragment.carouselView?.show()
            fragment.menuTab.setBannerTab(true,
                BannerShowOnboardingCallback(fragment)
            )
        } else {
            fragment.carouselView?.dismiss()
            fragment.menuTab.setBannerTab(false,
                BannerHideOnboardingCallback(fragment
                )
            )
        }
    }
}
