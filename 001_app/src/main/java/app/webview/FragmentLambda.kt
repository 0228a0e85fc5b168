/*
 * Dispatches one of three fragment callbacks chosen by type. Type 0 handles a tap on the toolbar
 * support icon, type 1 applies a loading flag, and any other type handles a take-over flag. The
 * value must be a View for type 0 and a Boolean for the others, or the cast throws
 * ClassCastException.
 */
package app.webview

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.image.showTakeOverDialog
import app.settings.SettingsDialog
import jp.co.lantera.ui.view.notification.NotificationListFragment
import kotlinx.coroutines.launch

class FragmentLambda(val fragment: BaseFragment, val type: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (type) {
            0 -> {
                value as View
                if (fragment is NotificationListFragment) {
                    AnalyticsTracker.trackEvent("MOVED_MYPAGE", "TAP", "OshiraseList_MypageButton")
                } else {
                    AnalyticsTracker.trackEvent("MOVED_SUPPORT", "TAP", "HeaderButton")
                }
                // The tag check stops repeated taps from opening a second settings dialog.
                if (fragment.parentFragmentManager.findFragmentByTag("SettingsDialog") == null)
                    SettingsDialog().show(fragment.parentFragmentManager, "SettingsDialog")
            }
            1 -> {
                val isLoading = value as Boolean
                // Cancelling the previous job drops a change still inside its 50 ms delay. For
                // example, loading true followed by false within 50 ms never shows the dialog.
                fragment.job?.cancel()
                fragment.job =
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        loadingStateCoroutine(
                            isLoading,
                            fragment
                        )
                    }
            }
            else -> {
                val value = value as Boolean
                if (value)
                    fragment.requireContext().showTakeOverDialog()
            }
        }
    }
}
