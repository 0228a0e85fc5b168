/*
 * Dialog listener that finishes the fragment's host activity on any click. requireActivity throws
 * if the fragment is detached.
 */
package app.webview

import android.content.DialogInterface

class FinishClickListener(val fragment: BaseFragment, val type: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.requireActivity().finish()
    }
}
