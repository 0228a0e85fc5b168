package app.image

import android.app.Activity
import jp.co.lantera.R

/**
 * Shows a finishing alert dialog (kind 0 = showTsidIsNullDialog,
 * other kinds = showActivityNotFoundDialog).
 */
class DialogRunnable(
    private val kind: Int,
    private val activity: Activity,
) : Runnable {
    /**
     * Kind 0 shows the tsid-missing text and any other kind the app-not-found text. Either button
     * finishes the activity, and nothing is shown if it is already finishing.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val msg = activity.getString(R.string.message_tsid_is_null)
                activity.showAlertDialog(null, msg, "OK", FinishClickListener(1, activity))
            }
            else -> {
                val msg = activity.getString(R.string.text_activity_not_found_message)
                activity.showAlertDialog(null, msg, "OK", FinishClickListener(0, activity))
            }
        }
    }
}
