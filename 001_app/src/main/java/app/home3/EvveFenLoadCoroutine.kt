package app.home3

import androidx.lifecycle.Observer
import app.api.model.SsInfoApiResponse
import app.result.ResultWrapper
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
        model.ssRepository.fetchSsInfo(sCode).also { result ->
            val observer = Ref.ObjectRef<Observer<ResultWrapper<SsInfoApiResponse>>>()
            observer.element = EvveFenInfoObserver(model, result, observer, sCode, position)
            result.observeForever(observer.element)
        }
    }
}
