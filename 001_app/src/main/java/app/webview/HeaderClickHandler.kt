/*
 * Handles taps on toolbar buttons, where kind 0 means back and any other value means support. Back
 * records an analytics event, then asks the page to run its own backAction function.
 * JsValueCallback kind 0 then falls back to native history when no such function exists. Support
 * records an event and opens SettingsDialog through the parent fragment manager.
 */
package app.webview

import android.view.View
import app.settings.SettingsDialog

internal class HeaderClickHandler(
    private val fragment: BaseWebFragment,
    private val kind: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                app.engagement.EventTracker.trackedEvents
                app.analytics.AnalyticsTracker.track(
                    "MOVED_BACK",
                    "TAP",
                    "HeaderButton"
                )
                // The script returns the string 'executed' or 'null'. evaluateJavascript delivers
                // it JSON-encoded, so the callback compares against a quoted "null".
                fragment.webView.evaluateJavascript(
                    """
                        (function() {
                            if (typeof backAction === 'function') {
                                backAction();
                                return 'executed';
                            } else {
                                return 'null';
                            }
                        })();
                    """,
                    JsValueCallback(0, fragment)
                )
            }
            else -> {
                app.engagement.EventTracker.trackedEvents
                app.analytics.AnalyticsTracker.track(
                    "MOVED_SUPPORT",
                    "TAP",
                    "HeaderButton"
                )
                val tag = "SettingsDialog"
                val fm = fragment.parentFragmentManager
                // Skips showing when a dialog with this tag is already registered, so a repeated
                // tap does not stack a second copy.
                if (fm.findFragmentByTag(tag) == null) {
                    SettingsDialog().show(fm, tag)
                }
            }
        }
    }
}
