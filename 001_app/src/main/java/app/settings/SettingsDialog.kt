/*
 * A full-screen dialog fragment shows ContentLayout, gets its view model from viewModels() and
 * hands it to the base class through provideViewModel. Its window is restyled in onStart, and
 * dismissing it also finishes a SettingsActivity if one was assigned.
 */
package app.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import app.ui.binding.ContentLayoutBinding
import jp.co.lantera.ui.view.settings.SettingsActivity
import jp.co.lantera.ui.viewmodel.BaseViewModel

class SettingsDialog : BaseDialogFragment() {
    private val viewModel: BaseViewModel by viewModels()

    /**
     * This is assigned from outside; while it stays null, dismissing closes only the dialog.
     */
    var settingsActivity: SettingsActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialogSettingsBinding = ContentLayoutBinding.inflate(inflater, container, false)
        return dialogSettingsBinding.root
    }

    override fun provideViewModel(): BaseViewModel {
        return viewModel
    }

    override fun onStart() {
        super.onStart()
        // The window is restyled here because the dialog has created it by onStart; if the dialog
        // or window is null, none of the four changes apply.
        dialog?.window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // With no dimming, no window animation and a white background, the dialog looks like a
            // plain page rather than an overlay.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setWindowAnimations(0)
            window.setBackgroundDrawableResource(android.R.color.white)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        settingsActivity?.finish()
    }
}
