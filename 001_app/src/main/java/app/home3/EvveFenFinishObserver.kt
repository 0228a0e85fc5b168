package app.home3

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.result.ResultWrapper
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel
import kotlin.jvm.internal.Ref

/**
 * Handles the profile reload of the registered screen once: the repository has already taken the
 * new station (the view model's label follows it), so this only ends loading, offers a retry on
 * failure and unregisters itself.
 */
class EvveFenFinishObserver(
    private val model: EvveFenFinishViewModel,
    private val liveData: LiveData<Any?>,
    private val observer: Ref.ObjectRef<Any?>,
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        model.loading.value = false
        ResultWrapper.exceptionOrNull((t as ResultWrapper<*>).value)?.let { e ->
            model.eventChannel.tryEmit(ErrorState(e, ViewModelAction(3, model)))
        }
        liveData.removeObserver(observer.element as Observer<Any?>)
    }
}
