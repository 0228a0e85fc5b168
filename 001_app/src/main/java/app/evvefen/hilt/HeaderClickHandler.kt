/*
 * Handles taps on EvveFenDialogFragment's header: kind 0 closes the dialog, and any other kind
 * logs MOVED_SUPPORT and opens SettingsDialog on the dialog's parent fragment manager.
 */
package app.evvefen.hilt

import android.view.View
import app.analytics.AnalyticsTracker
import app.engagement.EventTracker
import app.settings.SettingsDialog

class HeaderClickHandler(val fragment: EvveFenDialogFragment, val kind: Int) :
    (View) -> Unit {
    override fun invoke(v: View) {
        when (kind) {
            0 -> {
                // Dismissing runs the dialog's onDismiss, which rewires the commit page's toolbar.
                fragment.dismiss()
            }

            else -> {
                val tracker = EventTracker.trackedEvents
                AnalyticsTracker.trackEvent("MOVED_SUPPORT", "TAP", "HeaderButton")
                // The settings dialog is shown only while no fragment holds its tag.
                if (fragment.parentFragmentManager.findFragmentByTag("SettingsDialog") == null) {
                    SettingsDialog().show(fragment.parentFragmentManager, "SettingsDialog")
                }
            }
        }
    }
}
