/*
 * Adapts a CouponDetailFragment to a one-argument callback whose branch is fixed by mode at
 * construction: mode 0 shows a String argument as a message, and any other mode records a back tap
 * and navigates up.
 */
package app.coupon

import app.analytics.AnalyticsTracker
import androidx.navigation.fragment.NavHostFragment
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import jp.co.lantera.ui.view.coupon.CouponDetailFragment

class CouponDetailCallback(private val fragment: CouponDetailFragment, private val mode: Int) :
    Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        when (mode) {
            // A null argument is ignored; a non-String argument throws here.
            0 -> (obj as String?)?.let {
                fragment.showMessage(it)
            }

            else -> {
                AnalyticsTracker.trackEvent("MOVED_BACK", "TAP", "HeaderButton")
                NavigationController.navigateUp(NavHostFragment.findNavController(fragment))
            }
        }
    }
}
