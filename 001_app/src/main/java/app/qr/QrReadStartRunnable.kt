/*
 * Runs one of two steps on QrReadActivity. Mode 0 sets firstRun and opens QRReadSelectActivity
 * through the select launcher. Any other mode clears firstRun, releases the camera, shows a dialog
 * whose OK button finishes the activity, and drops timeoutHandler.
 */
package app.qr

import android.content.Intent
import app.image.showAlertDialog
import jp.co.lantera.ui.view.qr.QRReadSelectActivity
import jp.co.lantera.ui.view.qr.QrReadActivity

class QrReadStartRunnable(private val activity: QrReadActivity, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                activity.firstRun = true
                activity.selectActivityResultLauncher.launch(Intent(activity, QRReadSelectActivity::class.java))
            }
            else -> {
                activity.firstRun = false
                activity.releaseCamera()
                activity.showAlertDialog(null, "QR読み取りを中止します", "OK", QrDialogClickListener(activity, 0))
                activity.timeoutHandler = null
            }
        }
    }
}
