/*
 * Provides zero-argument actions for CouponListFragment, with the result fixed by mode at
 * construction: mode 0 opens RennoRiaAction with the current MySS code and name, mode 1 navigates
 * up, and every other mode returns the fragment itself instead of Unit.
 */
package app.coupon

import app.api.model.BestMyss
import androidx.navigation.fragment.NavHostFragment
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import jp.co.lantera.ui.view.coupon.CouponListFragment
import jp.co.lantera.ui.viewmodel.MySSViewModel

class CouponListSsLambda(private val fragment: CouponListFragment, private val mode: Int) :
    Function0<Any> {

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val myss = (fragment.mySSViewModel.value as MySSViewModel).ssStatusLive.value as BestMyss?
                val code = myss?.code ?: ""
                val myss2 = (fragment.mySSViewModel.value as MySSViewModel).ssStatusLive.value as BestMyss?
                val name = myss2?.name ?: ""

                val action = RennoRiaAction(code, name)
                NavHostFragment.findNavController(fragment).navigate(action)

                return Unit
            }

            1 -> {
                NavigationController.navigateUp(NavHostFragment.findNavController(fragment))
                return Unit
            }

            2 -> return fragment
            else -> return fragment
        }

    }
}
