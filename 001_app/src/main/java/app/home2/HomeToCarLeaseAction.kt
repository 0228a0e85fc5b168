/*
 * Navigation directions for the home-to-car-lease action, passing the optional deepLink string as
 * the "deepLink" bundle argument; a null deepLink is still put into the bundle.
 */
package app.home2

import android.os.Bundle
import androidx.navigation.NavDirections
import jp.co.lantera.R

data class HomeToCarLeaseAction(
        val deepLink: String?
) : NavDirections {
        override fun getActionId(): Int { return R.id.action_home_to_car_lease
        }

        override fun getArguments(): Bundle {
                return Bundle().apply {
                        putString("deepLink", deepLink)
                }
        }

        override fun toString(): String {
                return "ActionHomeToCarLease(deepLink=$deepLink)"
        }
}
