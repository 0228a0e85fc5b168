/*
 * Backs the dialog's selection callback. Kind 0 zeroes the timestamp, stops auto refresh and
 * payment watch, navigates along RennoRiaDirections and returns Unit, and any other kind returns
 * the fragment itself.
 */
package app.rennoria

import jp.co.lantera.ui.view.fuel.RennoRiaFragment
import kotlin.jvm.internal.Lambda
import androidx.navigation.fragment.NavHostFragment

class RennoRiaSubmitAction(
    @JvmField val fragment: RennoRiaFragment,
    @JvmField val kind: Int,
) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any =
        when (kind) {
            0 -> {
                with(fragment.viewModel) {
                    timestampLive.value = 0L
                    stopAutoRefresh()
                    stopPaymentWatch()
                    val directions = RennoRiaDirections()
                    NavHostFragment.findNavController(fragment).navigate(directions)
                }
                Unit
            }
            else -> fragment
        }
}
