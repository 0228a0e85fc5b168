/*
 * Dialog click listener that finishes the given activity whichever button is pressed. Both kind
 * branches make the same call.
 */
package app.image

import android.app.Activity
import android.content.DialogInterface

class FinishClickListener(
    private val kind: Int,
    private val activity: Activity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> { activity.finish() }
            else -> { activity.finish() }
        }
    }
}
