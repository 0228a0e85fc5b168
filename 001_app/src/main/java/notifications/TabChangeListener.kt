/*
 * Reacts to TabLayout selection in one of two ways, chosen by mode. In mode 0, selection restyles
 * the tab's custom view to bold black on the selected background and animates its divider to 0 and
 * its body to 48dp over 200 ms. It then switches the fragment's pager without animation and logs a
 * TabType event. Unselection reverses the styling. Other modes only move the ViewPager2 to the
 * tab, animated, and ignore unselection.
 */
package notifications

import android.animation.ValueAnimator
import android.graphics.Typeface

import androidx.databinding.DataBindingUtil
import androidx.viewpager2.widget.ViewPager2

import app.engagement.EventTracker
import app.ui.binding.ConstraintItemBinding
import util.toPx

import com.google.android.material.tabs.TabLayout

import jp.co.lantera.R
import jp.co.lantera.ui.view.notification.NotificationListFragment

// mode 0 styles the notification list tabs (target is the NotificationListFragment),
// any other mode forwards the selection to the ViewPager2 given as target
class TabChangeListener(
    val mode: Int,
    val target: Any
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        when (mode) {
            0 -> {
                // Tabs without a custom view or data binding return here, so neither styling nor
                // the pager switch happens for them.
                val view = tab.customView ?: return
                val tabBinding = DataBindingUtil.getBinding<ConstraintItemBinding>(view) ?: return
                val fragment = target as NotificationListFragment
                val boldTypeface = fragment.resources.getFont(R.font.source_sans_pro_semibold)
                val constraintLayout = tabBinding.constraintLayout
                constraintLayout.setBackgroundResource(R.drawable.selected_custom_tab_background)
                val textView = tabBinding.textView
                textView.setTextColor(textView.context.getColor(R.color.black))
                textView.setTypeface(boldTypeface, Typeface.BOLD)
                val secView = tabBinding.dividerView
                val secLayoutParams = secView.layoutParams
                // Starts from the divider's current measured height, so the animation begins from
                // wherever it is now.
                val secAnimator = ValueAnimator.ofInt(secView.height, 0.toPx())
                secAnimator.duration = 200
                secAnimator.addUpdateListener(TabHeightAnimator(secLayoutParams, tabBinding, 2))
                val layoutParams = constraintLayout.layoutParams
                val animator = ValueAnimator.ofInt(constraintLayout.height, 48.toPx())
                animator.duration = 200
                animator.addUpdateListener(TabHeightAnimator(layoutParams, tabBinding, 3))
                secAnimator.start()
                animator.start()
                val position = tab.position
                // No smooth scroll: the pager jumps straight to the page while the tab animates.
                fragment.binding!!.viewPager.setCurrentItem(position, false)
                logNotificationTabSection(position)
            }

            else -> (target as ViewPager2).setCurrentItem(tab.position, true)
        }
    }

    private fun logNotificationTabSection(position: Int) {
        // getOrNull skips logging when the position has no TabType entry; position 0 maps to the
        // first entry.
        TabType.entries.getOrNull(position)?.let { tabType ->
            EventTracker.sendEvent(tabType.eventName, mapOf(tabType.eventKey to "TAP"))
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        when (mode) {
            0 -> {
                val view = tab.customView ?: return
                val tabBinding = DataBindingUtil.getBinding<ConstraintItemBinding>(view) ?: return
                val regularTypeface =
                    (target as NotificationListFragment).resources.getFont(R.font.source_sans_pro_regular)
                // Position 1 gets the first-tab unselected background; every other position gets
                // the regular one.
                val isFavoriteStoreTab = tab.position == 1
                val resId = if (isFavoriteStoreTab) {
                    R.drawable.no_selected_custom_first_tab_background
                } else {
                    R.drawable.no_selected_custom_tab_background
                }
                val constraintLayout = tabBinding.constraintLayout
                constraintLayout.setBackgroundResource(resId)
                val textView = tabBinding.textView
                textView.setTextColor(textView.context.getColor(R.color.mco_guest_message_label))
                textView.setTypeface(regularTypeface, Typeface.NORMAL)
                val secLayoutParams = tabBinding.dividerView.layoutParams
                // Unlike selection, these animators start from fixed values (0 to 8dp, 48 to 40dp)
                // rather than the current size.
                val secAnimator = ValueAnimator.ofInt(0.toPx(), 8.toPx())
                secAnimator.duration = 200
                secAnimator.addUpdateListener(TabHeightAnimator(secLayoutParams, tabBinding, 0))
                val layoutParams = constraintLayout.layoutParams
                val animator = ValueAnimator.ofInt(48.toPx(), 40.toPx())
                animator.duration = 200
                animator.addUpdateListener(TabHeightAnimator(layoutParams, tabBinding, 1))
                secAnimator.start()
                animator.start()
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // no-op
    }
}
