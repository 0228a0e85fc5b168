package jp.co.lantera.common

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * 汎用アラートダイアログ
 * arguments: "title", "message", "positiveButtonLabel", "negativeButtonLabel"（空文字の場合はボタンなし）
 */
class AlertDialogFragment : DialogFragment() {

    private var positiveListener: DialogInterface.OnClickListener? = null

    fun setOnPositiveListener(listener: DialogInterface.OnClickListener) {
        positiveListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString("title")
        val message = arguments?.getString("message")
        val positiveButtonLabel = arguments?.getString("positiveButtonLabel") ?: ""
        val negativeButtonLabel = arguments?.getString("negativeButtonLabel") ?: ""

        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
        if (positiveButtonLabel != "") {
            builder.setPositiveButton(positiveButtonLabel, positiveListener)
        }
        if (negativeButtonLabel != "") {
            builder.setNegativeButton(negativeButtonLabel, null)
        }
        // タップで閉じないようにする
        isCancelable = false
        return builder.create()
    }
}
