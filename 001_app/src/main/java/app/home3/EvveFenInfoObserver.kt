package app.home3

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.model.SsInfoApiResponse
import app.result.ResultFailure
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import kotlin.jvm.internal.Ref

class EvveFenInfoObserver(
    private val model: EvveFenViewModel,
    private val liveData: LiveData<ResultWrapper<SsInfoApiResponse>>,
    private val observer: Ref.ObjectRef<Observer<ResultWrapper<SsInfoApiResponse>>>,
    private val sCode: String,
    private val position: Int,
) :
    Observer<ResultWrapper<SsInfoApiResponse>> {
    override fun onChanged(t: ResultWrapper<SsInfoApiResponse>) {
        // Cleared before anything else so loading also ends on failure.
        model.loading.value = false
        if (t !is ResultFailure) {
            val response = t.value!!
            model.ssCode = response.ssInfo.ssCode
            model.ssName = response.ssInfo.ssName
            // Signalled only after code and name are set, so listeners read the new values.
            model.ssInfoLoaded.value = Unit
        }
        // Retry kind 0 reloads the SS info for the same code and position.
        ResultWrapper.exceptionOrNull(t)?.let { e ->
            model.eventChannel.postValue(
                ErrorState(e, EvveFenRetryAction(model, sCode, position, 0))
            )
        }
        liveData.removeObserver(observer.element)
    }
}
