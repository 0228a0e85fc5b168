/*
 * Dialog button listener for a BaseActivity: type 0 finishes the activity, and any other type
 * reruns the first-run check.
 */
package app.webview

import android.content.DialogInterface

class ActivityClickListener(val activity: BaseActivity, val type: Int) :
    DialogInterface.OnClickListener {


    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> activity.finish()
            else -> activity.checkFirstRun()
        }
    }
}
