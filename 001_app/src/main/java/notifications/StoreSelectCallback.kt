/*
 * Handles both ends of the store picker for NotificationListHostFragment. Mode 1 runs on a
 * selector tap: it sends an analytics event, shows the store dialog unless one with that tag is
 * already present, and sets a mode 0 callback as the dialog's dismiss callback. Mode 0 takes the
 * chosen code and updates the label, selectedStoreCode and adapter filter.
 */
package notifications

import android.os.Bundle
import android.view.View

import com.newrelic.agent.android.instrumentation.LogInstrumentation

import jp.co.lantera.R
import jp.co.lantera.ui.view.customView.MySSDialogFragment

import app.analytics.AnalyticsTracker

// mode 0 handles the store code picked in the dialog, mode 1 opens the store dialog
class StoreSelectCallback(
    val notificationParentFragment: NotificationListHostFragment,
    val mode: Int
) : (Any) -> Unit {

    override fun invoke(p1: Any) {
        when (mode) {
            0 -> {
                var ssCode = p1 as String
                LogInstrumentation.d(notificationParentFragment.javaClass.name, "お気に入り店舗を選択 ssCode:[$ssCode]")
                val storeName: String
                // Example: codes 700565 and -999 both end up as -999 with the default label; any
                // other code shows the matching name from ssListLive, or an empty label if no
                // store matches.
                if (ssCode != "700565" && ssCode != "-999") {
                    val ssList = notificationParentFragment.viewModel.ssListLive.value.orEmpty()
                    val name = (ssList.firstOrNull { it.code == ssCode })?.name
                    storeName = name ?: ""
                } else {
                    storeName = notificationParentFragment.getString(R.string.mco_search_mss_tv)
                    ssCode = "-999"
                }
                // Uses binding!!, so the fragment's view must still exist when the dialog reports
                // back.
                notificationParentFragment.binding!!.setText(storeName)
                notificationParentFragment.selectedStoreCode = ssCode
                val adapter =
                    notificationParentFragment.binding!!.recyclerView.adapter as? NotificationAdapter
                // Nothing is filtered when the list has no NotificationAdapter attached.
                adapter?.filterBySscd(ssCode)
            }

            else -> {
                p1 as View
                AnalyticsTracker.trackEvent("OSHIRASE_SS", "TAP", "SSTab")
                // The tag check keeps repeated taps from stacking dialogs.
                if (notificationParentFragment.parentFragmentManager.findFragmentByTag("MySSDialogFragment") == null) {
                    val dialog = MySSDialogFragment()
                    val arguments = Bundle()
                    arguments.putBoolean("isShowEvveFen", false)
                    arguments.putBoolean("isFavoriteStoresNotification", true)
                    dialog.arguments = arguments
                    dialog.show(
                        notificationParentFragment.parentFragmentManager,
                        "MySSDialogFragment"
                    )
                    dialog.dismissCallback = StoreSelectCallback(notificationParentFragment, 0)
                }
            }
        }
    }
}
