package app.listeners

import android.view.View
import android.text.method.PasswordTransformationMethod
import androidx.fragment.app.Fragment
import app.engagement.EventTracker
import app.textfield.ClearTextHandler
import app.textfield.IconClickHandler
import app.textfield.PasswordToggleHandler
import com.braze.ui.inappmessage.DefaultInAppMessageViewWrapper
import com.braze.ui.inappmessage.factories.DefaultInAppMessageModalViewFactory
import com.braze.ui.inappmessage.views.InAppMessageModalView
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
                DefaultInAppMessageModalViewFactory.b(owner as DefaultInAppMessageModalViewFactory, v)
            }
            1 -> {
                val b = owner as RennoRiaFragment
                EventTracker.send("QrCode", mapOf(Pair("QR_RESIZE", "TAP")))
                val viewModel = b.viewModel
                val oldSize = viewModel.qrCodeSize
                val customSize = viewModel.defaultQrCodeSize()
                // With a default of 300, a stored 300 becomes 255 (300 × 0.85, truncated). Any
                // other stored value, including null, resets to 300.
                val gt = oldSize.d() as Int?
                // Toggles between the default size and a reduced (85%) size
                oldSize.j(if(gt == null || customSize != gt) viewModel.defaultQrCodeSize()
                    else (viewModel.defaultQrCodeSize() * 0.85).toInt())

                b.applyCouponSize()
            }
            2 -> {
                val b: Fragment = owner as SettingsFragment
                EventTracker.send("HeaderButton", mapOf(Pair("MOVED_BACK", "TAP")))
                var parent: Fragment? = null
                val direct = b.parentFragment
                // Looks two levels up, at the parent of the direct parent. If that fragment is an
                // r_2 it handles the back action. Otherwise the activity finishes, and nothing
                // happens when the fragment is detached.
                if(direct != null) parent = direct.parentFragment
                if(parent is androidx.fragment.app.r_2)
                    parent.h()
                else if(b.activity != null)
                    b.requireActivity().finish()
            }
            3 -> {
                val b = owner as ClearTextHandler
                val editText = b.editText
                // Nothing happens without an edit text. The refresh follows the clear, so
                // dependent state sees the empty field.
                if(editText != null) {
                    editText.text?.clear()
                    b.refresh()
                }
            }
            4 -> {
                val b = owner as IconClickHandler
                b.onIconClick()
            }
            5 -> {
                val g = owner as PasswordToggleHandler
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
                    g.refresh()
                }
            }
            6 -> {
                DefaultInAppMessageViewWrapper.o(owner as DefaultInAppMessageViewWrapper, v)
            }
            7 -> {
                InAppMessageModalView.h(owner as InAppMessageModalView, v)
            }
            else -> {
                val g = owner as com.google.android.material.datepicker.k_2
                g.n()
                throw NullPointerException()
            }
        }
    }
}
