/*
 * Handles a tap on the notification detail error dialog: mode 0 closes the screen, and any other
 * mode requests user info again, passing the result to a mode 0 NotificationActionHandler.
 */
package app.notification2

import android.content.DialogInterface
import app.api.UserInfoApiConfig
import jp.co.lantera.ui.view.notification.detail.NotificationDetailActivity
import app.util.AppUtils

class DialogClickListener(private val activity: NotificationDetailActivity, private val mode: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (mode == 0) {
            activity.finish()
        } else {
            AppUtils.execute(UserInfoApiConfig(), NotificationActionHandler(activity, 0))
        }
    }
}
