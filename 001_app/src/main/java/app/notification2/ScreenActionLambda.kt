/*
 * Serves as one callback for several events on the notification detail screen, with kind picking
 * the behavior. Kind 0 handles the user info response, kinds 1 and 2 handle header button taps,
 * and any other kind handles a home load result. Each branch casts its argument to the type it
 * expects, so a kind paired with the wrong argument throws ClassCastException.
 */
package app.notification2

import android.content.Intent
import android.view.View
import app.api.model.UserInfoAPIResponse
import app.image.showErrorIfActive
import app.image.showTakeOverDialog
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.view.notification.detail.NotificationDetailIntecActivity
import jp.co.lantera.ui.view.settings.SettingsActivity

class ScreenActionLambda(private val activity: NotificationDetailIntecActivity, private val kind: Int) : Function1<Any?, Unit> {

    override fun invoke(response: Any?) {
        when (kind) {
            0 -> {
                response as ResultWrapper<*>
                val data = response.value
                // A non-failure value is treated as a user info response, and its take-over flag
                // shows the take-over dialog before the error check below.
                if (data !is ResultFailure && (data as UserInfoAPIResponse).isTakeOver()) {
                    activity.showTakeOverDialog()
                }
                val exception = ResultWrapper.exceptionOrNull(data)
                if (exception != null) {
                    // A stored error of 503 only offers closing the screen. Any other error
                    // increments retryCount and offers a retry, which reruns this kind 0 path
                    // through DialogClickListener2.
                    if (AppPreferences.getInt("error") == 503) {
                        activity.showErrorIfActive(exception, DialogClickListener2(activity, 0))
                    } else {
                        AppPreferences.setRetryCount(AppPreferences.getInt("retryCount") + 1)
                        activity.showErrorIfActive(exception, DialogClickListener2(activity, 1))
                    }
                }
            }
            1 -> {
                response as View
                EventTracker.sendEvent("HeaderButton", mapOf("MOVED_BACK" to "TAP"))
                activity.finish()
            }
            2 -> {
                response as View
                EventTracker.sendEvent("HeaderButton", mapOf("MOVED_SUPPORT" to "TAP"))
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
            }
            else -> {
                response as ResultWrapper<*>
                val result = response.value
                if (result !is ResultFailure) {
                    activity.onHomeLoaded()
                }
            }
        }
    }
}
