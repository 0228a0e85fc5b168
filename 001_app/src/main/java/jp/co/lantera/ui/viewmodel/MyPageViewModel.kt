package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.api.ProfileApiConfig
import app.engagement.ResultForwarder
import app.engagement.SsRepository
import app.util.AppUtils
import callbacks.ApiResultObserver
import kotlin.jvm.internal.Ref

class MyPageViewModel(
    val savedStateHandle: SavedStateHandle,
    val apiAccessRepository: SsRepository,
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
        AppUtils.execute(ProfileApiConfig(1), ResultForwarder(4, liveData))
        // the observer removes itself through the reference once it has been notified
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = ApiResultObserver(this, liveData, observerRef, 5)
        observerRef.element = observer
        liveData.observeForever(observer)
    }
}
