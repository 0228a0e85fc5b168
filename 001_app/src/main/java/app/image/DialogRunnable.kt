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
     * Kind 0 shows the not-installed text and any other kind the detected text. Either button
     * finishes the activity, and nothing is shown if it is already finishing.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val msg = activity.getString(R.string.root_not_installed_text)
                activity.showAlertDialog(null, msg, "OK", FinishClickListener(1, activity))
            }
            else -> {
                val msg = activity.getString(R.string.root_detected_text)
                activity.showAlertDialog(null, msg, "OK", FinishClickListener(0, activity))
            }
        }
    }
}
