/*
 * Connects the home banner pager to a store banner adapter and builds one inactive indicator dot
 * for each banner. On the first setup with more than one banner, it also posts a delayed callback
 * after five seconds on the main looper.
 */
package app.home2

import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import app.coupon2.StoreBanner
import app.coupon2.StoreListAdapter
import app.home.CallbackDispatcher
import app.timing.DelayedCallback
import jp.co.lantera.R
import jp.co.lantera.ui.view.home.HomeFragment
import java.util.LinkedList

// Sets up the HomeBanner and its indicators
class HomeBannerSetup(private val items: LinkedList<StoreBanner>, private val fragment: HomeFragment) {

    fun setup() {
        val adapter = StoreListAdapter(items)

        adapter.listener = HomeClickHandler(fragment, 27)
        val binding = fragment.binding!!

        binding.bannerPager.adapter = adapter
        // Needs a non-empty items list, or the modulo throws. The pager starts at
        // Integer.MAX_VALUE / 2 rounded down to a multiple of items.size: with 4 items, 1073741823
        // % 4 = 3, giving 1073741820.
        binding.bannerPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % items.size, false)
        binding.bannerPager.offscreenPageLimit = 2

        binding.bannerPager.registerOnPageChangeCallback(
            CallbackDispatcher(2, fragment)
        )

        val totalSize = items.size
        binding.indicatorContainer.removeAllViews()
        val indicators = arrayOfNulls<ImageView>(totalSize)

        // Both sizes are wrap content, and this one params object is shared by every dot.
        val layout = LinearLayout.LayoutParams(-2, -2).apply {
            leftMargin = 15
            rightMargin = 15
        }

        var i = 0
        while (i < totalSize) {
            indicators[i] = ImageView(fragment.requireContext()).apply {
                setImageDrawable(fragment.requireContext().getDrawable(R.drawable.indicator_inactive))
            }
            indicators[i]?.layoutParams = layout
            binding.indicatorContainer.addView(indicators[i])
            i++
        }

        fragment.updateIndicator(0)

        // The bannersLoaded flag keeps repeat setups from posting another delayed callback, and a
        // single banner gets none.
        if (items.size > 1 && !fragment.bannersLoaded) {
            val handler = Handler(Looper.getMainLooper())
            fragment.handler = handler
            handler.postDelayed(DelayedCallback(4, fragment), 5000L)
            fragment.bannersLoaded = true
        }
    }
}
