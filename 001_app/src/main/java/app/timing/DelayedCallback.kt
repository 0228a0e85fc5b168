package app.timing

import jp.co.lantera.ui.view.home.HomeFragment

/**
 * 遅らせて走らせる処理。kind 4：ホームのバナーを次のページへ送り、5 秒後にまた走る（HomeBannerSetup が置く）。
 * ビューがなくなったら止まる。
 */
class DelayedCallback(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        val fragment = target as HomeFragment
        if (!fragment.isAdded || fragment.view == null) {
            return
        }
        val pager = fragment.binding.bannerPager
        pager.setCurrentItem(pager.currentItem + 1, true)
        fragment.handler?.postDelayed(this, 5000L)
    }
}
