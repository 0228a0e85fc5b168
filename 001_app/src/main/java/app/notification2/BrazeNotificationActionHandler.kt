/*
 * Acts as a click callback for the notification detail screen, taking the tapped View, with the
 * action fixed by the mode given at construction. Modes 0 and 1 record a numbered button click and
 * open a link from the notification, and mode 2 logs a back tap and closes the screen. Any other
 * value logs a support tap and opens settings.
 */
package app.notification2

import android.content.Intent
import android.view.View
import jp.co.lantera.ui.view.notification.detail.NotificationDetailBrazeActivity
import jp.co.lantera.ui.view.settings.SettingsActivity
import app.engagement.EventTracker
import app.analytics.AnalyticsTracker

class BrazeNotificationActionHandler(
        private val activity: NotificationDetailBrazeActivity,
        private val mode: Int
        ) : Function1<View, Unit> {
    override fun invoke(p1: View): Unit {
        if (mode == 0) {
            NotificationDetailBrazeActivity.trackButtonClick(activity, 1)
            val link = activity.notification.link
            if (link != null) {
                NotificationDetailBrazeActivity.handleLinkClick(activity, link)
            }
        } else if (mode == 1) {
            NotificationDetailBrazeActivity.trackButtonClick(activity, 2)
            val customData = activity.notification.data
            if (customData != null) {
                // The value under url2 is cast to a nullable String, so a missing key or null
                // value skips the link.
                val url2 = customData["url2"] as String?
                if (url2 != null) {
                    NotificationDetailBrazeActivity.handleLinkClick(activity, url2)
                }
            }
        } else if (mode == 2) {
            AnalyticsTracker.trackEvent(
                "MOVED_BACK",
                "TAP",
                "HeaderButton"
            )

            activity.finish()
        } else {
            EventTracker.sendEvent(
                "HeaderButton",
                mapOf("MOVED_SUPPORT" to "TAP")
            )

            val intent = Intent(activity, SettingsActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
