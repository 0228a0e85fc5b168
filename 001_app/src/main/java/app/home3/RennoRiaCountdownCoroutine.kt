/*
 * Counts the token expiry in the fuel state down each second, 300 seconds when it is absent, and
 * publishes the remaining milliseconds to tsid.
 */
package app.home3

import app.api.model.RennoRia
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun countdownRennoRia(scope: CoroutineScope, viewModel: RennoRiaViewModel) {
    var count = ((((viewModel.apiAccessRepository.fuelState.value as RennoRia?)?.expiryOfToken
        ?: 300) * 1000)).toLong()

    while (count > 0 && scope.isActive) {
        viewModel.tsid.value = count

        delay(1000L)
        count -= 1000
    }
    // This is reached only when the count ran out, not when the scope stopped first.
    if (count <= 0) {
        viewModel.tsid.value = 0L
        if (viewModel.isShowing) viewModel.refreshState()
    }
}
