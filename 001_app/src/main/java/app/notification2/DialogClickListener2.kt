/*
 * Acts on an error dialog button according to kind: kind 0 closes the activity, and any other kind
 * resends the user info request. That request's result goes back to ScreenActionLambda kind 0,
 * which may show this dialog again.
 */
package app.notification2

import android.content.DialogInterface
import app.api.UserInfoApiConfig
import app.util.AppUtils
import jp.co.lantera.ui.view.notification.detail.NotificationDetailIntecActivity

class DialogClickListener2(private val activity: NotificationDetailIntecActivity, private val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        when (kind) {
            0 -> activity.finish()
            else -> {
                // Retry the user info request
                AppUtils.execute(UserInfoApiConfig(), ScreenActionLambda(activity, 0))
            }
        }
    }
}
