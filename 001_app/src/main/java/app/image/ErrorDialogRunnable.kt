package app.image

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * The error dialog of showError, posted to the main looper. A 503 message is the server's
 * maintenance notice, so it is shown without the error title.
 */
class ErrorDialogRunnable(
    private val context: Context,
    private val message: String,
    private val listener: DialogInterface.OnClickListener?,
    private val is503: Boolean,
) : Runnable {
    override fun run() {
        AlertDialog.Builder(context)
            .setTitle(if (is503) null else "エラー")
            .setPositiveButton("はい", listener)
            .setMessage(message)
            .setCancelable(false) // Only the button closes it.
            .show()
    }
}
