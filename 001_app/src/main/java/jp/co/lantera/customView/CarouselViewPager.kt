/*
 * Shows banners as an endless loop by keeping the visible page at index 1. Whenever a scroll
 * settles on page 0 or page 2, the adapter's list is rotated and the pager jumps back to page 1
 * without animation. setBannerData loads the banners and reports the image height-to-width ratio.
 * autoScroll then drives a Timer that animates to page 2 on the UI thread, which triggers the same
 * rotation. Page changes use a fixed-duration scroller injected by reflection, and a tap opens the
 * banner's URL after logging an analytics event.
 */
package jp.co.lantera.customView

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager
import java.util.Timer
import java.util.TimerTask
import jp.co.lantera.common.AnalyticsManager
import org.json.JSONArray

class CarouselViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private val carouselAdapter: CarouselViewPagerAdapter
    private val listener : ViewPager.OnPageChangeListener
    /**
     * Created by autoScroll, and cancelled and cleared by setBannerData and stopScroll. A
     * cancelled Timer cannot schedule tasks again, so it is set to null to be recreated.
     */
    private var timer: Timer? = null

    init {
        carouselAdapter = CarouselViewPagerAdapter(context)
        listener = object : OnPageChangeListener {
            private var jumpPosition = 1

            override fun onPageScrollStateChanged(state: Int) {
                // Example with [A,B,C] on page 1 showing B: settling on page 2 (C) calls
                // leftScroll, giving [B,C,A], and the jump to page 1 shows C again with B and A on
                // either side. Settling on page 1 only re-selects the current page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (currentItem == 0) {
                        jumpPosition = 1
                        carouselAdapter.rightScroll()
                    } else if (currentItem == 2) {
                        jumpPosition = 1
                        carouselAdapter.leftScroll()
                    }
                    setCurrentItem(jumpPosition, false)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {}
        }

        adapter = carouselAdapter
        addOnPageChangeListener(listener)

        try {
            // If the field cannot be found or set, the exceptions are swallowed and the pager
            // keeps its default scroller and durations.
            val f = ViewPager::class.java!!.getDeclaredField("mScroller")
            f.setAccessible(true)

            val interpolator = AccelerateInterpolator()
            val scroller = FixedSpeedScroller(getContext(), interpolator)
            f.set(this, scroller)
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }

        carouselAdapter.setClickAction { url ->
            AnalyticsManager.sendEvent("BannerButton", mapOf("LINK_OPEN" to "TAP"))
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    /**
     * Posted to the UI thread so it can be called from a background callback; show has no such
     * wrapping. Both this and the adapter require the context to be an Activity.
     */
    fun dismiss() {
        (context as Activity).runOnUiThread {
            visibility = View.GONE
        }
    }

    fun setBannerData(ssCode: String?, items: JSONArray, completion: ((Double) -> Unit)) {
        // Stops any running auto scroll, so autoScroll has to be called again after new data is
        // set.
        timer?.cancel()
        timer = null

        carouselAdapter.setJson(ssCode, items) { isSuccess ->
            if (isSuccess) {
                // Page 1 is the middle of the loop; with two banners the list is [B,A,B], so A
                // shows first.
                setCurrentItem(1, false)
                completion(carouselAdapter.widthHeightRate)
            }
            else {
                completion(0.0)
            }
        }
    }

    fun autoScroll(delay: Long, period: Long) {
        timer ?: run {
            timer = Timer()
        }

        timer?.scheduleAtFixedRate(
            SliderTimer(context as Activity, this), delay, period )
    }

    fun stopScroll() {
        timer?.cancel()
        timer = null
    }

    class SliderTimer(val activity: Activity, private val pager: CarouselViewPager) : TimerTask() {
        override fun run() {
            // TimerTask runs on the Timer's own thread, so the page change is posted to the UI
            // thread. Moving to page 2 makes the listener rotate left once the scroll settles.
            activity.runOnUiThread { pager.setCurrentItem(2, true) }
        }
    }

    class FixedSpeedScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        /**
         * Both overloads ignore the requested duration, so every animated page change takes 800
         * ms.
         */
        @SuppressLint("WrongConstant")
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, fixDuration)
        }

        @SuppressLint("WrongConstant")
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, fixDuration)
        }

        companion object {
            const val fixDuration = 800
        }
    }
}
