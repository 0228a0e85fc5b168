/*
 * Dialog listener that runs the stored callback on any click, whichever button was pressed.
 */
package app.webview

import android.content.DialogInterface

class CallbackClickListener(val type: Int, val callback: () -> Unit) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback()
    }
}
