package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import api.ApiRequest
import api.RequestTask
import app.api.model.BestMyss
import app.api.model.Id
import app.callbacks.LambdaDispatcher
import app.engagement.MessageRepository
import app.engagement.PopinfoRefreshCallback
import app.engagement.ResultForwarder
import app.engagement.SsRepository
import app.engagement.StateUpdater
import app.home3.HomeResultObserver
import app.home3.HomeStateCallback
import app.home3.HomeStateObserver
import app.util.AppUtils
import app.webview.FunctionObserver
import idlink.IdLinkRepository
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync
import kotlin.jvm.internal.Ref
import app.engagement.AppPreferences
import repository.MessageLoadCallback
import request.HomeRequest
import app.api.HttpMethod
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class HomeViewModel(
    val savedStateHandle: SavedStateHandle,
    val apiAccessRepository: SsRepository,
    val notificationRepository: MessageRepository,
    val idLinkRepository: IdLinkRepository,
) : BaseViewModel(apiAccessRepository) {
    companion object {
        @JvmStatic
        fun updateMessageListVisibility(model: HomeViewModel, mediator: MediatorLiveData<Boolean>) {
            val hasNotice = model.apiAccessRepository.resultState.value != null
            val ss = model.apiAccessRepository.sortedList.value as BestMyss?
            val isExcludedSs = ss?.code == "700565"
            mediator.postValue(hasNotice && !isExcludedSs)
        }
    }

    val ssCode = MutableLiveData<Any?>()
    val userId = MutableLiveData<Any?>()
    val serviceId = MutableLiveData<Any?>()
    val deepLinkNotificationId = MutableLiveData<Any?>()
    val ssDetail = MutableLiveData<Any?>()
    val notificationCount = MutableLiveData(0)
    val notificationNotYet = MutableLiveData(false)
    val userInfo = MutableLiveData<Any?>()
    val rank = MutableLiveData<Any?>()
    val route = MutableLiveData<Any?>()
    val myMenuList = MutableLiveData<Any?>()
    val ticket = MutableLiveData<Any?>()
    val svfSIP = MutableLiveData<Any?>()
    val videoStartSupport = MutableLiveData<Any?>()
    val linkModel = MutableLiveData(false)
    val linkModelState: MutableLiveData<Boolean> = linkModel
    val signage = MutableLiveData(false)
    val signageState: MutableLiveData<Boolean> = signage
    val networkStatusKindOfMessage = MutableLiveData<Any?>().apply {
        postValue(AppPreferences.getStatusKind())
    }
    val networkStatusMessageList: MediatorLiveData<Boolean>
    val couponCount = MutableLiveData(0)
    val benefitAvailable = MutableLiveData(false)
    val hasRennoRia = MutableLiveData(false)
    val rennoRiaDialog = MutableLiveData<Unit>()
    val deepLinkEvent = MutableLiveData<Unit>()
    val updateRequired = MutableLiveData<Unit>()
    val maintenanceNotice = MutableLiveData<Unit>()
    val privacyPolicyNotice = MutableLiveData<Unit>()
    val isSescCustomer = MutableLiveData(false)
    val isCorporateCustomer = MutableLiveData(false)
    val isFamilyCorporateCustomer = MutableLiveData(false)
    val isLineCorporateCustomer = MutableLiveData(false)
    val isNormalStatus = MutableLiveData(false)
    val isQrPayReading = MutableLiveData(false)
    val showPersonalCoupon = MutableLiveData(true)
    val showCountDown = MutableLiveData(false)
    val isCountDownDone = MutableLiveData(false)
    val couponRemainingTime = MutableLiveData(0L)
    val senseNetworkMessageVisibleObserver: HomeStateObserver
    val networkInfoObserver: HomeStateObserver

    init {
        // The mediator recomputes whenever either the notice or the current SS changes.
        val mediator = MediatorLiveData<Boolean>()
        val notice = apiAccessRepository.resultState
        mediator.addSource(notice, FunctionObserver(7, HomeStateCallback(this, mediator, 0)))
        val currentSs = apiAccessRepository.sortedList
        mediator.addSource(currentSs, FunctionObserver(7, HomeStateCallback(this, mediator, 1)))
        networkStatusMessageList = mediator
        senseNetworkMessageVisibleObserver = HomeStateObserver(this, 0)
        networkInfoObserver = HomeStateObserver(this, 1)
        // Both observers are registered forever and must be removed in onCleared.
        apiAccessRepository.loginState.observeForever(senseNetworkMessageVisibleObserver)
        apiAccessRepository.fuelState.observeForever(networkInfoObserver)
    }

    override fun onCleared() {
        val repository = apiAccessRepository
        repository.loginState.removeObserver(senseNetworkMessageVisibleObserver)
        repository.fuelState.removeObserver(networkInfoObserver)
    }

    override fun onInitialize() {
        notificationDetail()
    }

    /**
     * Starts the message refresh first, then marks loading and sends the home request.
     */
    fun notificationDetail() {
        updateNotifications()
        loading.value = true
        val repository = apiAccessRepository
        val liveData = MutableLiveData<Any?>()
        AppUtils.execute(HomeRequest(1), StateUpdater(liveData, repository, 3))
        // the observer removes itself through the reference once it has been notified
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = HomeResultObserver(this, liveData, observerRef, 0)
        observerRef.element = observer
        liveData.observeForever(observer)
    }

    fun clearDeepLink() {
        savedStateHandle.remove<Any?>("deepLink")
    }

    /**
     * Returns early only when the bcleId is present but empty. A null memberInfo or bcleId, or a
     * missing tsid, throws at the !! below.
     */
    fun registerPushDevice() {
        val repository = apiAccessRepository
        val memberInfo = repository.cachedShops.value as Id?
        if (memberInfo != null) {
            val bcleId = memberInfo.b_cleID
            if (bcleId != null && bcleId.length == 0) {
                return
            }
        }
        loading.value = true
        val bcleId = (repository.cachedShops.value!! as Id).b_cleID
        val liveData = MutableLiveData<Any?>()
        val request = ApiRequest()
        request.method = HttpMethod.POST
        val params = HashMap<String, Any?>()
        params["bCleID"] = bcleId
        params["popinfoId"] = AppPreferences.popinfoId
        val tsid = AppPreferences.tsid!!
        params["tsid"] = tsid
        params["os"] = 1
        request.params = params
        AppUtils.execute(request, ResultForwarder(3, liveData))
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = HomeResultObserver(this, liveData, observerRef, 1)
        observerRef.element = observer
        liveData.observeForever(observer)
    }

    /**
     * The cutoff is seven days before now; for example, 10 March 09:00 becomes 3 March 09:00, and
     * Calendar.add rolls across month ends.
     */
    fun updateNotifications() {
        val repository = notificationRepository
        val offsets = mapOf(Calendar.DATE to -7)
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        for ((field, amount) in offsets) {
            calendar.add(field, amount)
        }
        val time = calendar.time
        val task = RequestTask(repository, 5, time)
        val loadCallback = MessageLoadCallback(repository, task, time, 1)
        val context = repository.context
        PopinfoUtilsAsync.updateMessages(context, loadCallback)
        val onError = LambdaDispatcher(18, this)
        // A second update call whose failure is reported through the view-model callback.
        PopinfoUtilsAsync.updateMessages(context, PopinfoRefreshCallback(repository, onError))
    }
}
