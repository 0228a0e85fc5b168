/*
 * Dialog button listener that runs the given callback first and then dismisses the home fragment's
 * pointCardDialog if one is set; the button index is ignored.
 */
package app.home2

import android.content.DialogInterface
import jp.co.lantera.ui.view.home.HomeFragment

class ConfirmDialogClickListener(
    private val callback: () -> Unit,
    private val fragment: HomeFragment
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        callback()
        fragment.pointCardDialog?.dismiss()
    }
}
