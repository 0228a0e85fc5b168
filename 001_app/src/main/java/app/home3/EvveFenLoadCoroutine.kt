/*
 * Starts an SS info fetch for one code and hands the LiveData to an EvveFenInfoObserver, which
 * removes itself after one result. EvveFenRetryAction of kind 0 launches this in viewModelScope.
 */
package app.home3

import app.engagement.SsRepository
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref

class EvveFenLoadCoroutine(
    private val model: EvveFenViewModel,
    private val sCode: String,
    private val position: Int,
) {
    suspend operator fun invoke() {
        // EvveFenInfoObserver clears this when the result arrives.
        model.loading.value = true
        SsRepository.fetchSsInfo(sCode).also { result ->
            val observer = Ref.ObjectRef<Any?>()
            observer.element = EvveFenInfoObserver(model, result, observer, sCode, position)
            result.observeForever(observer.element as EvveFenInfoObserver)
        }
    }
}
