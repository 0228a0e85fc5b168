package app.home3

import app.engagement.SsRepository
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
        // EvveFenRegisterObserver handles the result, so status 0 leads to ViewModelAction(4).
        SsRepository.fetchSsList(0, 1, sCode, true).also { result ->
            val observer = Ref.ObjectRef<Any?>()
            observer.element = EvveFenRegisterObserver(model, result, observer, sCode, position)
            result.observeForever(observer.element as EvveFenRegisterObserver)
        }
    }
}
