/*
 * Handles a dialog button press for QrReadActivity, with mode chosen at construction. Mode 2 calls
 * fetchQrData again and mode 0 only finishes the activity. Every other mode clears scanFinished
 * before finishing.
 */
package app.qr

import android.content.DialogInterface
import jp.co.lantera.ui.view.qr.QrReadActivity

class QrDialogClickListener(private val activity: QrReadActivity, private val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                activity.scanFinished = false
                activity.finish()
            }
            2 -> {
                QrReadActivity.fetchQrData(activity)
            }
            3 -> {
                activity.scanFinished = false
                activity.finish()
            }
            else -> {
                activity.scanFinished = false
                activity.finish()
            }
        }
    }
}
