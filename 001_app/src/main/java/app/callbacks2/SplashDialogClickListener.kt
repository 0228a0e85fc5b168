package app.callbacks2

import android.app.Activity
import android.content.DialogInterface
import app.image.ActivityFinisher

/**
 * Dialog buttons; kind 6 closes the take-over dialog (showTakeOverDialog) and with it the app.
 */
class SplashDialogClickListener(
    private val kind: Int,
    private val target: Any,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            6 -> {
                // The flag makes every activity that resumes afterwards finish too.
                ActivityFinisher.finishOnResume = true
                (target as Activity).finish()
            }
        }
    }
}
