/*
 * Calls canPay until it returns false, waiting the fuel state's polling interval between calls: 5
 * seconds (5000 ms) by default.
 */
package app.home3

import app.api.model.RennoRia
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel
import kotlinx.coroutines.delay

suspend fun pollRennoRia(viewModel: RennoRiaViewModel) {
    var continuePolling = true
    while (continuePolling) {
        try {
            // A thrown exception keeps the previous value, so polling goes on.
            continuePolling = RennoRiaViewModel.canPay(viewModel)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        val rennoRia = viewModel.apiAccessRepository.fuelState.value as RennoRia?
        delay(((rennoRia?.polling ?: 5.0) * 1000).toLong())
    }
}
