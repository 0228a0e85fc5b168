/*
 * Shows a full-width dialog built from the dialog_avoid_takeover layout on a transparent window.
 * Touches outside do not close it, and its dismiss button closes it.
 */
package jp.co.lantera.common

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment

import jp.co.lantera.R

class AvoidTakeOverDialogFragment() : DialogFragment() {

    private var dismissButton: Button? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is built.
        val dialog = Dialog(activity!!)
        dialog.window?.let { window ->
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_avoid_takeover)
            dialog.setCanceledOnTouchOutside(false)

            dismissButton = dialog.findViewById(R.id.dismissButton)
            dismissButton?.also {
                it.setOnClickListener {
                    dismiss()
                }
            }

            // Width matches the screen and height fits the content.
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        return dialog
    }

}
