/*
 * Handles one SS info result from the fetch that EvveFenLoadCoroutine starts. It clears loading,
 * and on success it stores the SS code and name on the view model and signals searchResults. When
 * an exception is present, it emits an ErrorState whose retry of kind 0 fetches the same code
 * again.
 */
package app.home3

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.model.SsInfoAPIResponse
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref

class EvveFenInfoObserver(
    private val model: EvveFenViewModel,
    private val liveData: LiveData<Any?>,
    private val observer: Ref.ObjectRef<Any?>,
    private val sCode: String,
    private val position: Int,
) :
    Observer<Any?> {
    override fun onChanged(t: Any?) {
        t as ResultWrapper<SsInfoAPIResponse>
        model.loading.value = false
        if (t.value !is ResultFailure) {
            val response = t.value as SsInfoAPIResponse
            model.ssCode = response.ssInfo.ssCode
            model.ssName = response.ssInfo.ssName
            model.searchResults.value = Unit
        }
        ResultWrapper.exceptionOrNull(t.value)?.let { e ->
            model.eventChannel.tryEmit(
                ErrorState(e, EvveFenRetryAction(model, sCode, position, 0))
            )
        }
        // Detaches through the shared ref after the first value, whether that value is a success
        // or a failure.
        liveData.removeObserver(observer.element as Observer<Any?>)
    }
}
