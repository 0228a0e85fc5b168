/*
 * Provides reusable function objects for the Navigation options DSL, picked by kind. Kind 1
 * configures a NavOptionsBuilder to pop back to login_fragment, using kind 0 to make that pop
 * inclusive, and to launch single top. The builder arrives as Any, so passing the wrong builder
 * type throws ClassCastException.
 */
package app.webview

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import jp.co.lantera.R

internal class NavOptionsLambda(private val kind: Int) : Function1<Any, Unit> {
    override fun invoke(builder: Any) {
        when (kind) {
            0 -> { // POP_UP_TO_LAMBDA
                val popUpToBuilder = builder as PopUpToBuilder
                popUpToBuilder.inclusive = true
            }
            else -> { // NAV_OPTIONS_LAMBDA
                val navOptionsBuilder = builder as NavOptionsBuilder
                // With inclusive set by POP_UP_TO_LAMBDA, login_fragment itself is removed from
                // the back stack as well as everything above it.
                navOptionsBuilder.popUpTo(R.id.login_fragment, POP_UP_TO_LAMBDA)
                navOptionsBuilder.launchSingleTop = true
            }
        }
    }

    companion object {
        val POP_UP_TO_LAMBDA = NavOptionsLambda(0)
        val NAV_OPTIONS_LAMBDA = NavOptionsLambda(1)
    }
}
