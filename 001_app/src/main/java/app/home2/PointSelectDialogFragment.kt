/*
 * Shows a borderless, top-aligned dialog with three option rows and routes each tap to a callback
 * held in a field. show stores the three callbacks, asks the FragmentManager to display the dialog
 * and then calls showCompleted. Later, onCreateDialog inflates the layout, fills binding and the
 * option view fields, and attaches a ViewClickHandler to each row. The handlers read the action
 * fields at tap time, so a callback replaced after show still takes effect.
 */
package app.home2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import app.core.PointSelectBinding
import app.image.setOnSingleClickListener
import androidx.fragment.app.FragmentManager
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import jp.co.lantera.R

@Instrumented
class PointSelectDialogFragment : DialogFragment(), TraceFieldInterface {

    public lateinit var binding: PointSelectBinding

    /**
     * Defaults are HomeNoopCallback modes 2, 0 and 1, which all do nothing, so a tap before show
     * sets the callbacks is ignored.
     */
    public var firstAction: Function0<Unit> = HomeNoopCallback.noOpFirst
    public var secondAction: Function0<Unit> = HomeNoopCallback.noOpSecond
    public var thirdAction: Function0<Unit> = HomeNoopCallback.noOpThird

    /**
     * These are set only in onCreateDialog when the window exists. UpdateDialogClickListener
     * re-enables them after a tap has disabled them.
     */
    public var firstOptionView: LinearLayout? = null
    public var secondOptionView: LinearLayout? = null
    public var thirdOptionView: LinearLayout? = null

    override fun _nr_setTrace(trace: Trace?) {}

    /**
     * 選んだポイントの処理を置いて表示する。行は楽天（first_option：secondAction）、d ポイント（second_option：
     * thirdAction）、AEON（third_option：firstAction）。showCompleted は表示を頼んだあとに呼ぶ。
     */
    fun show(
        manager: FragmentManager,
        tag: String,
        rakutenClicked: () -> Unit,
        dPointClicked: () -> Unit,
        iAeonClicked: () -> Unit,
        showCompleted: () -> Unit,
    ) {
        secondAction = rakutenClicked
        thirdAction = dPointClicked
        firstAction = iAeonClicked
        // DialogFragment.show commits a transaction that runs later, so showCompleted can run
        // before onCreateDialog, while binding and the option views are still unset.
        show(manager, tag)
        showCompleted()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflated = getLayoutInflater().inflate(R.layout.point_select, null, false)

        // Each lookup throws NullPointerException naming the missing id, so a layout without any
        // of the three rows fails here.
        val firstOption = ViewBindings.findChildViewById<LinearLayout>(inflated, R.id.first_option)
            ?: throw NullPointerException("Missing required view with ID: " + inflated.getResources().getResourceName(R.id.first_option))
        val secondOption = ViewBindings.findChildViewById<LinearLayout>(inflated, R.id.second_option)
            ?: throw NullPointerException("Missing required view with ID: " + inflated.getResources().getResourceName(R.id.second_option))
        val thirdOption = ViewBindings.findChildViewById<LinearLayout>(inflated, R.id.third_option)
            ?: throw NullPointerException("Missing required view with ID: " + inflated.getResources().getResourceName(R.id.third_option))

        val root = inflated as LinearLayout
        val pointSelectBinding = PointSelectBinding(root, firstOption, secondOption, thirdOption)
        this.binding = pointSelectBinding

        // activity!! throws if the fragment is not attached.
        val dialog = Dialog(activity!!)
        val window = dialog.getWindow()
        if (window != null) {
            // requestFeature must come before setContentView, because the window rejects feature
            // requests once content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            // API 30 and up hides the system bars through the insets controller; older versions
            // use the fullscreen window flag.
            if (Build.VERSION.SDK_INT >= 30) {
                val controller = window.getInsetsController()
                if (controller != null) {
                    controller.hide(WindowInsets.Type.systemBars())
                }
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.setContentView(pointSelectBinding.getRoot())
            dialog.setCanceledOnTouchOutside(true)

            // Rows are wired crosswise: third_option fills firstOptionView with mode 0,
            // first_option fills the second slot and second_option the third.
            val firstRoot = pointSelectBinding.thirdOption
            firstOptionView = firstRoot
            firstRoot.setOnSingleClickListener(ViewClickHandler(this, 0))

            val secondRoot = pointSelectBinding.firstOption
            secondOptionView = secondRoot
            secondRoot.setOnSingleClickListener(ViewClickHandler(this, 1))

            val thirdRoot = pointSelectBinding.secondOption
            thirdOptionView = thirdRoot
            thirdRoot.setOnSingleClickListener(ViewClickHandler(this, 2))
        }

        val dialogWindow = dialog.getWindow()
        if (dialogWindow != null) {
            val attributes = dialogWindow.getAttributes()
            if (attributes != null) {
                // verticalMargin is a fraction of the screen height, so on a 2000-pixel tall
                // screen the dialog sits 130 pixels below the top.
                attributes.gravity = Gravity.TOP
                attributes.verticalMargin = 0.065F
            }
        }

        return dialog
    }
}
