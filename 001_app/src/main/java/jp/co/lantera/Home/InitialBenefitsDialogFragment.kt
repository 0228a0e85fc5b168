/*
 * Shows a full-screen dialog with a transparent background that offers a trial amount at a named
 * location, in one of two layouts chosen by the showCheckBox argument. onCreateDialog builds the
 * dialog, binds its views and wires the buttons. The use button logs an analytics event, dismisses
 * the dialog and then runs the callback passed to the three-argument show. Cancel logs an event
 * and dismisses. The checkbox state is written to default shared preferences under
 * InitialBenefitsShowFlagKey on creation and on every toggle.
 */
package jp.co.lantera.Home

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.InitialBenefitsShowFlagKey

/**
 * 初回特典ダイアログ
 */
class InitialBenefitsDialogFragment: DialogFragment() {

    /**
     * Bundle keys read in onCreateDialog; the value and name are read with getString and put into
     * the texts through %s.
     */
    companion object{
        /** パラメーター varaues */
        const val ARGUMENTS_KEY_SHOW_CHECK_BOX = "showCheckBox"
        const val ARGUMENTS_KEY_INITIAL_BENEFIT_VALUE = "initialBenefitValue"
        const val ARGUMENTS_KEY_SS_NAME = "ssName"
    }

    /** 見出し */
    private lateinit var headerText: TextView
    /** 説明 SS */
    private lateinit var ssText: TextView
    /** 説明 */
    private lateinit var detailText: TextView
    /** 制限 */
    private lateinit var limitText: TextView
    /** check box area*/
    private lateinit var checkBoxArea: LinearLayout
    /** check box*/
    private lateinit var checkBox: CheckBox
    /** check box のテキスト*/
    private lateinit var checkBoxText: TextView
    /** action */
    var action = {}
    /** isShowCheckBox*/
    var isShowCheckBox = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = Dialog(activity!!)
        // If the dialog has no window, the bare dialog is returned with no content, no listeners
        // and unset lateinit views.
        val window = builder.window ?: return builder
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        builder.setContentView(R.layout.dialog_initial_benefits)
        // Outside taps no longer close the dialog; this call leaves back-key cancellation as it
        // was.
        builder.setCanceledOnTouchOutside(false)
        headerText = builder.findViewById<TextView>(R.id.headerText)
        ssText = builder.findViewById<TextView>(R.id.ssText)
        detailText = builder.findViewById<TextView>(R.id.detailText)
        limitText = builder.findViewById<TextView>(R.id.limitText)
        val useBtn: Button = builder.findViewById(R.id.useButton) as Button
        // isShowCheckBox is set later, in the arguments block, so by the time of a tap it names
        // the current layout and picks the event name.
        useBtn.setOnClickListener {
            if (isShowCheckBox) {
                AnalyticsManager.sendEvent(
                    "CarWashPopupButton",
                    mapOf("USE_SYOKAI_TOKUTEN" to "TAP")
                )
            } else {
                AnalyticsManager.sendEvent(
                    "TopChargePopupButton",
                    mapOf("USE_SYOKAI_TOKUTEN" to "TAP")
                )
            }
            // Dismissal is requested first, so action runs with the dialog already closing.
            dismiss()
            action()
        }
        val cancelBtn: Button = builder.findViewById(R.id.cancelButton) as Button
        cancelBtn.setOnClickListener {
            if (isShowCheckBox) {
                AnalyticsManager.sendEvent(
                    "CarWashPopupButton",
                    mapOf("CANCEL_SYOKAI_TOKUTEN" to "TAP")
                )
            } else {
                AnalyticsManager.sendEvent(
                    "TopChargePopupButton",
                    mapOf("CANCEL_SYOKAI_TOKUTEN" to "TAP")
                )
            }
            dismiss()
        }
        checkBoxArea = builder.findViewById(R.id.checkBoxArea)
        checkBox = builder.findViewById(R.id.checkBox)
        // A click listener fires after the box has toggled, so isChecked already holds the new
        // state.
        checkBox.setOnClickListener {
            saveCheckBoxFlag(checkBox.isChecked)
        }
        checkBoxText = builder.findViewById(R.id.checkBoxText)
        // The label is a separate view, so it flips the box itself and saves the result the same
        // way.
        checkBoxText.setOnClickListener {
            checkBox.isChecked = ! checkBox.isChecked
            saveCheckBoxFlag(checkBox.isChecked)
        }
        // The stored flag becomes true as soon as the dialog is created, even if the user never
        // touches the box.
        checkBox.isChecked = true // デフォルトはON
        saveCheckBoxFlag(checkBox.isChecked)
        // 引数から設定
        arguments?.let { bundle ->
            if (bundle.getBoolean(ARGUMENTS_KEY_SHOW_CHECK_BOX)) {
                isShowCheckBox = true
                headerText.visibility = View.VISIBLE
                // For example, a value of "500" gives "お試し500円分をプレゼント"; a missing key makes
                // getString return null, and the text then reads "null".
                headerText.text = String.format("お試し%s円分をプレゼント", bundle.getString(ARGUMENTS_KEY_INITIAL_BENEFIT_VALUE))
                ssText.text = String.format("「%s」で使いますか？", bundle.getString(ARGUMENTS_KEY_SS_NAME))
                detailText.text = activity!!.getString(R.string.text_initial_benefits_dialog_detail)
                checkBoxArea.visibility = View.VISIBLE
                limitText.visibility = View.VISIBLE
                AnalyticsManager.sendScreen(activity, "CARWASH_SYOKAI_POPUP")
            } else {
                // In this layout the header and checkbox are hidden, and the amount and name share
                // one sentence.
                isShowCheckBox = false
                headerText.visibility = View.GONE
                ssText.text = String.format("お試し%s円分を「%s」で使いはじめますか？", bundle.getString(ARGUMENTS_KEY_INITIAL_BENEFIT_VALUE), bundle.getString(ARGUMENTS_KEY_SS_NAME))
                detailText.text = activity!!.getString(R.string.text_initial_benefits_dialog_detail2)
                checkBoxArea.visibility = View.GONE // チェックボックスを表示しない
                limitText.visibility = View.VISIBLE
                AnalyticsManager.sendScreen(activity, "TOP_CARWASH_SYOKAI_CHARGE_POPUP")
            }
        }
        return builder
    }

    /** show function
     * @param manager FragmentManager
     * @param tag tag
     * @param useButtonClicked action
     * */
    fun show(manager: FragmentManager, tag: String, useButtonClicked: () -> Unit) {
        // action is stored before show, so it is in place when the dialog is built; the plain
        // show(manager, tag) keeps the default no-op.
        action = useButtonClicked
        show(manager, tag)
    }

    /** チェックボックのフラグ保存
     * @param boolean 保存するフラグ
     * */
    private fun saveCheckBoxFlag(boolean: Boolean) {
        // When the fragment has no context, the flag is not saved.
        context?.let {
            val prefs: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(it )
            prefs.edit()
                .putBoolean(InitialBenefitsShowFlagKey, boolean).apply()
        }
    }

    /** チェックボックのフラグ取得
     * @return Boolean 保存したフラグ
     * */
    private fun isCheckBoxON() :Boolean {
        val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Reads the same key that saveCheckBoxFlag writes, and gives false when nothing has been
        // stored.
        return prefs.getBoolean(InitialBenefitsShowFlagKey,false)
    }
}
