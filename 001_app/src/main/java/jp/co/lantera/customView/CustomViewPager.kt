/*
 * A ViewPager whose touch paging is off until setPagingEnabled(true) is called. It also reaches
 * into its page fragments to find the home screen or to unwind a page's child back stack. Each
 * page is expected to be a RootFragment that hosts its content in R.id.root_frame.
 * removeChildFragment checks that content and, for the web view, setting or version screens, pops
 * the back stack once right away and once more after a delay.
 */
package jp.co.lantera.customView

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import jp.co.lantera.Home.HomeFragment
import jp.co.lantera.Home.SettingFragment
import jp.co.lantera.R
import jp.co.lantera.RootFragment
import jp.co.lantera.VersionInfomationFragment
import jp.co.lantera.WebViewFragment

class CustomViewPager: ViewPager {
    private var isEnable = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (this.isEnable) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * Returning false while paging is off means the pager neither intercepts nor consumes
     * gestures, so child views get the touches and swipes never turn pages.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (this.isEnable) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    fun setPagingEnabled(isEnable: Boolean) {
        this.isEnable = isEnable
    }

    fun currentFragment(position: Int): RootFragment? {
        // Returns null when no adapter is set. A page that is not a RootFragment makes this cast
        // throw, unlike the safe cast in getHomeFragment.
        return adapter?.instantiateItem(this, position) as RootFragment?
    }

    fun getHomeFragment(): HomeFragment? {
        val rootFragment = currentFragment(0) ?: return null
        return rootFragment.childFragmentManager.findFragmentById(R.id.root_frame) as? HomeFragment
    }

    fun removeChildFragment(position: Int) {
        val rootFragment = currentFragment(position) ?: return
        if (!rootFragment.isAdded) return
        when (rootFragment.childFragmentManager.findFragmentById(R.id.root_frame)) {
            is WebViewFragment -> {
                rootFragment.childFragmentManager.popBackStack()
                // The second pop runs 300 ms later on the main thread, and only if the root is
                // still attached and still holds at least two entries.
                delayedThread(300) {
                    if (rootFragment.isAdded && rootFragment.childFragmentManager.backStackEntryCount >= 2)
                        rootFragment.childFragmentManager.popBackStack()
                }
            }
            is SettingFragment -> {
                rootFragment.childFragmentManager.popBackStack()
                delayedThread(300) {
                    if (rootFragment.isAdded && rootFragment.childFragmentManager.backStackEntryCount >= 2)
                        rootFragment.childFragmentManager.popBackStack()
                }
            }
            is VersionInfomationFragment -> {
                rootFragment.childFragmentManager.popBackStack()
                delayedThread(300) {
                    if (rootFragment.isAdded && rootFragment.childFragmentManager.backStackEntryCount >= 2)
                        rootFragment.childFragmentManager.popBackStack()
                }
            }
        }
    }

    /**
     * completion runs on the main thread after delayMillis.
     */
    private fun delayedThread(delayMillis: Long, completion:()->Unit) {
        Handler(Looper.getMainLooper()).postDelayed({ completion() }, delayMillis)
    }
}
