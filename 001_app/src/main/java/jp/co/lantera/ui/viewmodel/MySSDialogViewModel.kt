package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import app.engagement.SsRepository
import app.home3.SwitchingObserver
import kotlin.jvm.internal.Ref

class MySSDialogViewModel(
    apiAccessRepository: SsRepository,
) : BaseViewModel(apiAccessRepository) {
    val result = MutableLiveData<Any?>()

    fun loadSs(ssCode: String) {
        // The same ssCode goes to the fetch and to the observer, which receives the result in mode
        // 3.
        loading.value = true
        val liveData = SsRepository.fetchSsList(1, 1, ssCode, false)
        // the observer removes itself through the reference once it has been notified
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = SwitchingObserver(this, liveData, observerRef, ssCode, 3)
        observerRef.element = observer
        liveData.observeForever(observer)
    }
}
