/*
 * Answers a pending JavaScript dialog when a dialog button is clicked: kinds 0, 2 and 4 confirm
 * it, any other kind cancels it, and the clicked button index is ignored.
 */
package app.webview

import android.content.DialogInterface
import android.webkit.JsResult

internal class JsResultClickListener(
    private val result: JsResult,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0, 2, 4 -> result.confirm()
            else -> result.cancel()
        }
    }
}
