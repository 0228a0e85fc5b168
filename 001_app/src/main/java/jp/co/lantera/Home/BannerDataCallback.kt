/*
 * Handles fetched banner JSON: with data it fills the carousel and leaves sizing to
 * BannerSizeCallback; with null it hides the carousel and turns the menu banner tab off.
 */
package jp.co.lantera.Home

import org.json.JSONArray

import jp.co.lantera.API.Response.HomeAPIResponse

/**
 * バナーデータコールバック
 */
internal class BannerDataCallback(private val fragment: HomeFragment,
                                  private val homeAPI: HomeAPIResponse):(JSONArray?)->Unit {
    override fun invoke(json: JSONArray?) {
        if (json != null) {
            // The code passed is null when best_myss is absent.
            fragment.carouselView?.setBannerData(homeAPI.best_myss?.code, json,
                BannerSizeCallback(
                    fragment
                )
            )
        } else {
            // Null JSON means there is no banner to show.
            fragment.carouselView?.dismiss()
            fragment.menuTab.setBannerTab(false,
                JsonEmptyOnboardingCallback(
                    fragment
                )
            )
        }
    }
}
