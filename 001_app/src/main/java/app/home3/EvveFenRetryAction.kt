package app.home3

import androidx.lifecycle.viewModelScope
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlinx.coroutines.launch

class EvveFenRetryAction(
    private val model: EvveFenViewModel,
    private val sCode: String,
    private val position: Int,
    private val kind: Int,
) :
    Function0<Unit> {
    /**
     * Any kind other than 0 falls through to startSearch, so it retries registration.
     */
    override fun invoke() {
        when (kind) {
            // Reload the SS information
            0 -> model.viewModelScope.launch { EvveFenLoadCoroutine(model, sCode, position)() }
            else -> model.startSearch(position, sCode)
        }
    }
}
