package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import callbacks.OneShotObserver
import kotlin.jvm.internal.Ref
import repository.ApiAccessRepository

class MySSDialogViewModel(
    val apiAccessRepository: ApiAccessRepository,
) : BaseViewModel(apiAccessRepository) {
    val result = MutableLiveData<Any?>()

    fun loadSs(ssCode: String) {
        // The same ssCode goes to the fetch and to the observer, which receives the result in mode
        // 3.
        loading.value = true
        val liveData = apiAccessRepository.fetchSs(1, 1, ssCode, false)
        // the observer removes itself through the reference once it has been notified
        val observerRef = Ref.ObjectRef<OneShotObserver>()
        val observer = OneShotObserver(this, liveData, observerRef, ssCode, 3)
        observerRef.element = observer
        liveData.observeForever(observer)
    }
}
