package app.home3

import androidx.lifecycle.Observer
import app.api.model.MyssRegistrationUpdateApiResponse
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref

class EvveFenRefreshCoroutine(
    private val model: EvveFenViewModel,
    private val sCode: String,
    private val position: Int,
) {
    suspend operator fun invoke() {
        // EvveFenRegisterObserver clears this on any result.
        model.loading.value = true
        // EvveFenRegisterObserver handles the result, so status 0 leads to EvveFenAction(4).
        model.ssRepository.fetchSsList(0, 1, sCode, true).also { result ->
            val observer = Ref.ObjectRef<Observer<ResultWrapper<MyssRegistrationUpdateApiResponse>>>()
            observer.element = EvveFenRegisterObserver(model, result, observer, sCode, position)
            result.observeForever(observer.element)
        }
    }
}
