/*
 * Dialog button listener with two modes on the home fragment. Mode 0 logs the update tap, opens
 * the store page and then calls showUpdateDialog again. Any other mode re-enables the three point
 * option rows.
 */
package app.home2

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.engagement.EventTracker
import jp.co.lantera.ui.view.home.HomeFragment

class UpdateDialogClickListener(
    private val fragment: HomeFragment,
    private val mode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                EventTracker.sendEvent("UpdateOkButton", mapOf("MOVED_UPDATE" to "TAP"))
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app&hl=ja"))
                }
                fragment.startActivity(intent)
                fragment.showUpdateDialog()
            }
            else -> {
                // ViewClickHandler disables the tapped row, and this restores all three; nothing
                // happens if pointCardDialog or a view is null.
                fragment.pointCardDialog?.let { dialogFragment ->
                    dialogFragment.firstOptionView?.setEnabled(true)
                    dialogFragment.secondOptionView?.setEnabled(true)
                    dialogFragment.thirdOptionView?.setEnabled(true)
                }
            }
        }
    }
}
