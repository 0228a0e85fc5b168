/*
 * Builds a title-less, transparent dialog placed near the top of the screen that offers three
 * point-service choices, each a clickable layout. Callers pass the three click handlers through
 * the custom show, which stores them in the public properties. A tap disables the tapped layout
 * and runs its handler. enableButton turns all three back on.
 */
package jp.co.lantera.Home

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.lantera.R

class CommonPointDialogFragment : DialogFragment() {
    private var rakutenPointLayout: LinearLayout? = null
    private var dPointLayout: LinearLayout? = null
    private var iAeonLayout: LinearLayout? = null

    var rakutenClicked: () -> Unit = {}
    var dPointClicked: () -> Unit = {}
    var iAeonClicked: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws if the fragment is not attached to an activity.
        val context: Context = activity!!

        return Dialog(context).apply dialog@{
            window?.apply {
                // requestFeature has to run before setContentView below, or the window throws.
                requestFeature(Window.FEATURE_NO_TITLE)
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                )
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this@dialog.setContentView(R.layout.dialog_common_point)
                setCanceledOnTouchOutside(true)

                rakutenPointLayout =
                    this@dialog.findViewById<LinearLayout?>(R.id.rakutenPointLayout)?.apply {
                        setOnClickListener { view ->
                            view.isEnabled = false
                            rakutenClicked()
                        }
                    }

                dPointLayout =
                    this@dialog.findViewById<LinearLayout?>(R.id.dPointLayout)?.apply {
                        setOnClickListener { view ->
                            view.isEnabled = false
                            dPointClicked()
                        }
                    }

                iAeonLayout =
                    this@dialog.findViewById<LinearLayout?>(R.id.iAeonLayout)?.apply {
                        setOnClickListener { view ->
                            view.isEnabled = false
                            iAeonClicked()
                        }
                    }
            }

            window?.attributes?.apply {
                gravity = Gravity.TOP
                // A fraction of the screen height, so on a 2000-pixel-tall screen the dialog sits
                // about 130 pixels below the top.
                verticalMargin = .065f
            }
        }
    }

    fun show(
        manager: FragmentManager,
        tag: String,
        rakutenClicked: () -> Unit,
        dPointClicked: () -> Unit,
        iAeonClicked: () -> Unit,
        showCompleted: () -> Unit,
    ) {
        this.rakutenClicked = rakutenClicked
        this.dPointClicked = dPointClicked
        this.iAeonClicked = iAeonClicked
        show(manager, tag)
        // The base show only commits a fragment transaction, so this can run before onCreateDialog
        // has built the views.
        showCompleted()
    }

    fun enableButton() {
        // Before the dialog is created these fields are null, so the call does nothing.
        rakutenPointLayout?.isEnabled = true
        dPointLayout?.isEnabled = true
        iAeonLayout?.isEnabled = true
    }
}
