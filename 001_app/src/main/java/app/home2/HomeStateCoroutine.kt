/*
 * Reloads the home screen's banners by handing the work to the fragment.
 */
package app.home2

import jp.co.lantera.ui.view.home.HomeFragment

suspend fun loadHomeState(homeFragment: HomeFragment) {
    homeFragment.loadBanners()
}
