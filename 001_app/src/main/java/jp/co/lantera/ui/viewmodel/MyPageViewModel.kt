package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import callbacks.ApiResultObserver
import kotlin.jvm.internal.Ref
import network.ApiClient
import repository.ApiAccessRepository
import repository.LiveDataCallback
import request.MyPageRequest

class MyPageViewModel(
    val savedStateHandle: SavedStateHandle,
    val apiAccessRepository: ApiAccessRepository,
) : BaseViewModel(apiAccessRepository) {
    val myPage = MutableLiveData<Any?>()
    /**
     * Both names refer to the same LiveData instance, so a value set through one is seen through
     * the other.
     */
    val openPressureReport: MutableLiveData<Any?> = myPage

    fun loadMyPage() {
        // Loading is set before the request so progress is shown even if the callback returns at
        // once.
        loading.value = true
        val liveData = MutableLiveData<Any?>()
        ApiClient.execute(MyPageRequest(1), LiveDataCallback(4, liveData))
        // the observer removes itself through the reference once it has been notified
        val observerRef = Ref.ObjectRef<ApiResultObserver>()
        val observer = ApiResultObserver(this, liveData, observerRef, 5)
        observerRef.element = observer
        liveData.observeForever(observer)
    }
}
