package app.listeners

import android.view.View
import android.text.method.PasswordTransformationMethod
import android.widget.AutoCompleteTextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.engagement.EventTracker
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.DefaultInAppMessageViewWrapper
import com.braze.ui.inappmessage.views.InAppMessageModalView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import jp.co.lantera.ui.view.fuel.RennoRiaFragment
import jp.co.lantera.ui.view.settings.SettingsFragment

/**
 * Picks the click behaviour by impl, and owner must match that branch's cast. Any impl above 7
 * takes the last branch.
 */
class ViewClickListener(val impl: Int, val owner: Any?) : View.OnClickListener {
    override fun onClick(v: View) {
        when(this.impl) {
            0 -> {
                // A click on the modal's frame dismisses the message when Braze is set so.
                val manager = BrazeInAppMessageManager.getInstance()
                if (manager.doesClickOutsideModalViewDismissInAppMessageView) {
                    manager.hideCurrentlyDisplayingInAppMessage(true)
                }
            }
            1 -> {
                val b = owner as RennoRiaFragment
                EventTracker.send("QrCode", mapOf(Pair("QR_RESIZE", "TAP")))
                val viewModel = b.viewModel
                val oldSize = viewModel.codeSize
                val customSize = viewModel.calculateCodeSize()
                // With a default of 300, a stored 300 becomes 255 (300 × 0.85, truncated). Any
                // other stored value, including null, resets to 300.
                val gt = oldSize.value as Int?
                // Toggles between the default size and a reduced (85%) size
                oldSize.value = if(gt == null || customSize != gt) viewModel.calculateCodeSize()
                    else (viewModel.calculateCodeSize() * 0.85).toInt()

                b.applyCouponSize()
            }
            2 -> {
                val b: Fragment = owner as SettingsFragment
                EventTracker.send("HeaderButton", mapOf(Pair("MOVED_BACK", "TAP")))
                var parent: Fragment? = null
                val direct = b.parentFragment
                // Looks two levels up, at the parent of the direct parent. If that fragment is an
                // DialogFragment it handles the back action. Otherwise the activity finishes, and nothing
                // happens when the fragment is detached.
                if(direct != null) parent = direct.parentFragment
                if(parent is DialogFragment)
                    parent.dismiss()
                else if(b.activity != null)
                    b.requireActivity().finish()
            }
            3 -> {
                // Material's clear-text end icon
                val b = owner as TextInputLayout
                val editText = b.editText
                // Nothing happens without an edit text. The refresh follows the clear, so
                // dependent state sees the empty field.
                if(editText != null) {
                    editText.text?.clear()
                    b.refreshEndIconDrawableState()
                }
            }
            4 -> {
                // Material's dropdown end icon shows or hides the list
                val b = (owner as TextInputLayout).editText as AutoCompleteTextView
                if (b.isPopupShowing) b.dismissDropDown() else b.showDropDown()
            }
            5 -> {
                // Material's password-toggle end icon
                val g = owner as TextInputLayout
                val editText = g.editText
                if(editText != null) {
                    // The cursor position is kept so it can be restored after the transformation
                    // method changes. It is restored only when it is not negative.
                    val pos = editText.selectionEnd
                    val current = g.editText
                    // A null transformation shows plain text and the password method masks it, so
                    // each tap flips between the two.
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        g.editText!!.transformationMethod = null
                    }
                    else {
                        g.editText!!.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (pos >= 0) {
                        g.editText!!.setSelection(pos)
                    }
                    g.refreshEndIconDrawableState()
                }
            }
            6 -> {
                (owner as DefaultInAppMessageViewWrapper).createClickListener().onClick(v)
            }
            7 -> {
                // A click on the modal passes on to its clickable view
                (owner as InAppMessageModalView).messageClickableView?.performClick()
            }
            else -> {
                // Material's date picker header toggle; its state is private, and this branch ends
                // in NullPointerException as it did
                owner as MaterialDatePicker<*>
                throw NullPointerException()
            }
        }
    }
}
