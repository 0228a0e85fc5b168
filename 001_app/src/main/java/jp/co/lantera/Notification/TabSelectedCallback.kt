package jp.co.lantera.Notification

import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.WebViewFragment

/**
 * タブ選択後コールバック
 * Runs once tab 0 is selected: the coupon page that the detail screen left in jpPopinfoCouponUrl is
 * pushed onto the first tab's child stack. No URL or no fragment there means nothing opens.
 */
class TabSelectedCallback(private val mainActivity: MainActivity, private val activity: NotificationDetailActivity) : () -> Unit {
    override fun invoke() {
        val url = activity.jpPopinfoCouponUrl ?: return
        val fragment = mainActivity.viewPager.currentFragment(0)
        fragment?.run {
            childFragmentManager.beginTransaction().run {
                replace(R.id.root_frame, WebViewFragment.getFragment(url, true))
                addToBackStack(null)
                commit()
            }
        }
    }
}
