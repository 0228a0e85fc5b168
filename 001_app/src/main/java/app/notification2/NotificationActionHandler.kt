/*
 * Serves as one callback type for the notification detail screen, with behavior fixed by the mode:
 * 0 handles a user info result, 1 logs a back tap and closes, 2 logs a support tap and opens
 * settings, and any other mode opens the notification's link. Mode 0 and DialogClickListener form
 * a retry loop, because a failed result shows an error dialog whose button can request again with
 * a new mode 0 handler. The link path picks a coupon view, a mail composer or an in-app dispatch
 * by the link's prefix.
 */
package app.notification2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.api.model.UserInfoAPIResponse
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.dispatch2.DispatchRunnable
import app.image.DialogRunnable
import app.image.showErrorIfActive
import app.image.showTakeOverDialog
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.common.getBodyFromMailUrl
import jp.co.lantera.common.getSubjectFromMailUrl
import jp.co.lantera.R
import jp.co.lantera.ui.view.notification.detail.NotificationDetailActivity
import jp.co.lantera.ui.view.settings.SettingsActivity
import jp.quavalor.popinfo.sdk.Popinfo
import app.util.AppUtils
import app.analytics.AnalyticsTracker

class NotificationActionHandler(
    private val activity: NotificationDetailActivity,
    private val mode: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) : Unit {
        if (mode == 0) {
            // p1 must be a ResultWrapper here, and its value is either a ResultFailure or, as the
            // cast on the next line needs, a UserInfoAPIResponse.
            val value = (p1 as ResultWrapper<*>).value
            if (value !is ResultFailure && (value as UserInfoAPIResponse).isTakeOver()) {
                activity.showTakeOverDialog()
            }
            val exception = ResultWrapper.exceptionOrNull(value)
            if (exception != null) {
                // A stored error code of 503 gets a dialog that only closes the screen, while any
                // other error raises the stored retry count by one and gets a dialog that retries
                // the request.
                if (AppPreferences.getInt("error") == 503) {
                    activity.showErrorIfActive(exception, DialogClickListener(activity, 0))
                } else {
                    AppPreferences.setRetryCount(AppPreferences.getInt("retryCount") + 1)
                    activity.showErrorIfActive(exception, DialogClickListener(activity, 1))
                }
            }
        } else if (mode == 1) {
            AnalyticsTracker.trackEvent(
                "MOVED_BACK",
                "TAP",
                "HeaderButton"
            )

            activity.finish()
        } else if (mode == 2) {
            EventTracker.sendEvent(
                "HeaderButton",
                mapOf("MOVED_SUPPORT" to "TAP")
            )

            val intent = Intent(activity, SettingsActivity::class.java)
            activity.startActivity(intent)
        } else {
            // url is read only by the final dispatch branch. shaken_complete builds a settlement
            // URL from the stored tsid, the Popinfo id and otoken, and shaken_thanks appends crash
            // report parameters to the link.
            val url = when {
                activity.notification.type == "shaken_complete" -> {
                    "https://cdn.service.example/v3/inspectionSettlement?tsid=${AppPreferences.tsid}&popinfoid=${
                        Popinfo.getPopinfoId(AppUtils.application().applicationContext)
                    }&otoken=${AppPreferences.otoken}${AppPreferences.buildCrashReportParams()}"
                }
                activity.notification.type == "shaken_thanks" -> {
                    "${activity.notification.link}${AppPreferences.buildCrashReportParams()}"
                }
                activity.notification.type!!.startsWith("shaken") -> {
                    activity.notification.link
                }
                else -> {
                    activity.notification.link
                }
            }

            if (activity.notification.link?.startsWith("jp.popinfo.coupon") == true) {
                val uri = Uri.parse("${activity.notification.link}")
                val ii = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(ii)
            } else if (activity.notification.link?.startsWith("mailto:") == true) {
                val mailto = activity.notification.link!!
                val address = mailto.split("mailto:")[1]
                val addresses = address.split("?")[0]
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SENDTO
                sendIntent.data = Uri.parse("mailto:") // only email apps should handle this

                sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(addresses))
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubjectFromMailUrl(mailto))
                sendIntent.putExtra(Intent.EXTRA_TEXT, getBodyFromMailUrl(mailto, activity.getString(R.string.mailto_text)))
                sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                try {
                    activity.startActivity(sendIntent)
                } catch (e: ActivityNotFoundException) {
                    // If no app can take the send intent, the start throws, and a DialogRunnable
                    // of kind 1 is posted to the UI thread instead.
                    activity.runOnUiThread(DialogRunnable(1, activity))
                }
            } else {
                activity.runOnUiThread(DispatchRunnable(activity, 7, url))
            }
        }
    }
}
