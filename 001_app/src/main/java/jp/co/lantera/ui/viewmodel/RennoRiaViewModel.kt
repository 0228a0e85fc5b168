/*
 * Drives the fuel coupon QR screen, with the current coupon held in the repository's fuelState.
 * refreshState and selectSs request new data using the "ssCode" and "temporarySsFlg" entries in
 * savedStateHandle, and one-shot observers take the results. Two coroutine jobs in viewModelScope
 * run the countdown and the payment watch; shouldRefresh and usesExternalPayment read type and
 * qrPayState from fuelState to decide whether each may start. getErrorMessage turns a failure into
 * the text shown to the user. Observers added with observeForever in init are removed in
 * onCleared.
 */
package jp.co.lantera.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.api.ReadQrFinishApiConfig
import app.api.model.Id
import app.api.model.RennoRia
import app.callbacks.LambdaDispatcher
import callbacks.ApiResultObserver
import callbacks.CouponObserver
import app.home3.SwitchingObserver
import app.home3.ViewModelObserver
import app.home3.countdownRennoRia
import app.home3.pollRennoRia
import app.exception.ApiException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import app.callbacks2.LiveDataFunctionAdapter
import app.engagement.AppPreferences
import app.engagement.ResultForwarder
import app.engagement.SsRepository
import app.util.AppUtils
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class RennoRiaViewModel(
    val application: Application,
    val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository,
) : BaseViewModel(apiAccessRepository) {
    companion object {
        @JvmStatic
        suspend fun canPay(model: RennoRiaViewModel): Boolean {
            val result = Ref.BooleanRef()
            result.element = true
            val repository = model.apiAccessRepository
            // Both casts and the !! require fuelState to hold a RennoRia and cachedShops an Id
            // with an auth_id; otherwise this throws before any request is sent.
            val paymentToken = (repository.fuelState.value as RennoRia).paymentToken
            val statusLiveData = MutableLiveData<Any?>()
            val memberId = (repository.cachedShops.value as Id).auth_id!!
            AppUtils.execute(ReadQrFinishApiConfig(memberId, paymentToken), ResultForwarder(5, statusLiveData))
            // the observer removes itself through the reference once it has been notified
            val observerRef = Ref.ObjectRef<Any?>()
            val observer = SwitchingObserver(statusLiveData, observerRef, result, model)
            observerRef.element = observer
            statusLiveData.observeForever(observer)
            // the answer is read once the observer has taken the status and removed itself
            while (statusLiveData.hasObservers()) delay(100)
            return result.element
        }
    }

    /**
     * Kept so startAutoRefresh can cancel the previous countdown before it starts a new one.
     */
    var autoRefreshJob: Job? = null
    /**
     * Kept so startPaymentWatch can skip starting a second watch while one is still active.
     */
    var paymentWatchJob: Job? = null
    /**
     * Set by refreshState to 1 for a non-zero or missing temporarySsFlg, otherwise to the saved
     * coupon-expired flag, and then passed to submitSsCoupon as the mode.
     */
    var requestMode = 0

    /**
     * Fed from the saved "temporarySsFlg" entry through the adapter added in the second init
     * block.
     */
    val ssFlg = MediatorLiveData<Any?>()

    var firstLoad = true
    var isShowing = false
    val error = MutableLiveData<Any?>()

    val ssFlgLiveData = MutableLiveData(false)

    val couponResponse = MutableLiveData<Any?>()

    val isRefreshing = MutableLiveData(false)

    /**
     * Property initializers run after the constructor has set application, so calculateCodeSize
     * can already read its resources here.
     */
    val codeSize = MutableLiveData(calculateCodeSize())

    init {
        MutableLiveData<Any?>()
    }

    val refreshButtonVisible = MutableLiveData(false)
    val noticeVisible = MutableLiveData(false)
    val statusMessage = MutableLiveData("")

    /**
     * Both are kept as fields so onCleared can remove exactly these instances.
     */
    val fuelStateObserver = ViewModelObserver(this, 1)
    val couponObserver = CouponObserver()

    init {
        // With default 0, getLiveData stores 0 in the handle when the key is missing, so later
        // reads of this key get 0.
        val temporarySsFlg = savedStateHandle.getLiveData("temporarySsFlg", 0)
        val callback = LambdaDispatcher(17, this)
        ssFlg.addSource(temporarySsFlg, LiveDataFunctionAdapter(callback))
        // observeForever delivers fuelState's current value at once if it already holds one.
        apiAccessRepository.fuelState.observeForever(fuelStateObserver)
        couponResponse.observeForever(couponObserver)
    }

    val tsid = MutableLiveData(0L)

    // 画面とハンドラ（RennoRiaFragment / app.rennoria）が読む名前
    /** 給油クーポンの取得結果（ResultWrapper） */
    val resultLiveData get() = couponResponse
    /** QR コードの大きさ（px） */
    val iconSizeLive get() = codeSize
    /** QR コードの残り時間（ms） */
    val timestampLive get() = tsid

    /** QR を出して時間を数える状態か（shouldRefresh） */
    fun isProcessing(): Boolean = shouldRefresh()

    /** My SS 選択ダイアログで選んだ SS に切り替える（selectSs） */
    fun selectSsCode(ssCode: String) = selectSs(ssCode)

    // 給油クーポンのバインディング（app.ui.binding.RennoRiaBinding / RennoRiaItemBindingImpl）が読む名前
    /** 給油クーポン（fuelState）を持つリポジトリ */
    val couponData get() = apiAccessRepository
    val couponRepository get() = apiAccessRepository
    /** 支払い方法の欄を出すか（QR で払えるクーポン：ssFlgLiveData） */
    val sspayVisible get() = ssFlgLiveData
    /** お知らせの欄を出すか（noticeVisible） */
    val infoVisible get() = noticeVisible
    /** 詳細の文言（statusMessage）：null なら詳細の欄を隠す */
    val detailMessage get() = statusMessage
    /** クーポンの欄を出すか（refreshButtonVisible） */
    val cardVisible get() = refreshButtonVisible
    /** SS を選べるか（ssFlg） */
    val enabledLive get() = ssFlg
    /** 支払いのエラーの文言（error） */
    val noteLive get() = error
    /** エラーの文言があるときだけエラーの欄を出す */
    val errorLive = MediatorLiveData<Boolean>().apply { addSource(error) { value = it != null } }

    /**
     * Removes both observeForever registrations from init; without this, fuelState and
     * couponResponse would keep these observers alive after the view model is cleared.
     */
    override fun onCleared() {
        apiAccessRepository.fuelState.removeObserver(fuelStateObserver)
        couponResponse.removeObserver(couponObserver)
    }

    fun refreshState() {
        val temporaryFlag = savedStateHandle.getLiveData("temporarySsFlg", 0).value
        // Example: temporarySsFlg 2 or a missing value gives mode 1, while 0 gives
        // AppPreferences.couponExpiredFlag.
        if (temporaryFlag == null || temporaryFlag != 0) {
            requestMode = 1
        } else {
            requestMode = AppPreferences.couponExpiredFlag
        }
        // Clears the previous result first, so couponResponse observers see null while the new
        // request runs.
        couponResponse.value = null
        loading.value = true
        // A missing ssCode is sent as an empty code.
        val ssCode = savedStateHandle.get<String>("ssCode") ?: ""
        val mode = requestMode
        val temporarySsFlg = savedStateHandle.getLiveData("temporarySsFlg", 0).value!!
        val liveData = apiAccessRepository.submitSsCoupon(ssCode, mode, temporarySsFlg)
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = ApiResultObserver(this, liveData, observerRef, 4)
        observerRef.element = observer
        liveData.observeForever(observer)
    }

    /**
     * Unwraps one ApiException to its original cause, then picks a text: fixed texts for
     * UnknownHostException and SocketTimeoutException; otherwise a fixed text when qrPayState is 3
     * and the saved "error" int is 404, then the saved "errorMessage" preference, then a fixed
     * fallback.
     */
    fun getErrorMessage(e: Throwable): String {
        var cause: Throwable? = e
        if (cause is ApiException) {
            // Only one level is unwrapped: an original that is itself an ApiException is matched
            // as it stands.
            cause = cause.original
        }
        val message: String
        if (cause is UnknownHostException) {
            message = "\u30c7\u30fc\u30bf\u3092\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\n\u96fb\u6ce2\u306e\u826f\u3044\u5834\u6240\u3067\u518d\u5ea6\u304a\u8a66\u3057\u3044\u305f\u3060\u304f\u304b\u3001\n\u5225\u306e\u304a\u652f\u6255\u3044\u65b9\u6cd5\u3092\u3054\u9078\u629e\u304f\u3060\u3055\u3044\u3002"
        } else if (cause is SocketTimeoutException) {
            message = "\u30b5\u30fc\u30d0\u30fc\u304c\u7e4b\u304c\u308a\u306b\u304f\u304f\u306a\u3063\u3066\u304a\u308a\u307e\u3059\u3002\u304a\u624b\u6570\u3092\u304a\u304b\u3051\u3057\u307e\u3059\u304c\u3001\u304a\u6642\u9593\u3092\u3042\u3051\u3066\u304b\u3089\u518d\u5ea6\u30a2\u30af\u30bb\u30b9\u3092\u304a\u9858\u3044\u3044\u305f\u3057\u307e\u3059\u3002"
        } else {
            val state = apiAccessRepository.fuelState.value as RennoRia?
            if (state != null) {
                val paymentMethod = state.qrPayState
                if (paymentMethod != null && paymentMethod == 3 && AppPreferences.getInt("error") == 404) {
                    return "\uff44\u6255\u3044\u306e\u53d7\u4ed8\u304c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u8a73\u7d30\u306fdocomo\u3078\u304a\u554f\u3044\u5408\u308f\u305b\u304f\u3060\u3055\u3044\u3002"
                }
            }
            val savedMessage = PreferenceManager.getDefaultSharedPreferences(AppUtils.application().applicationContext)
                .getString("errorMessage", null)
            // A null and an empty saved message are treated alike, so either one falls through to
            // the fallback text.
            if ((savedMessage ?: "") != "") {
                message = PreferenceManager.getDefaultSharedPreferences(AppUtils.application().applicationContext)
                    .getString("errorMessage", null) ?: ""
            } else {
                message = "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002"
            }
        }
        return message
    }

    // 1.1220473 inches (28.5 mm) converted to pixels
    fun calculateCodeSize(): Int {
        // Example: densityDpi 420 gives 420 × 1.1220473 ≈ 471.26, which toInt truncates to 471 px.
        return (application.resources.displayMetrics.densityDpi * 1.1220473f).toInt()
    }

    /**
     * True for type 1 or 4, or for type 7 with a non-zero qrPayState; a null fuelState gives
     * false. Example: type 7 with qrPayState 0 or null gives false.
     */
    fun shouldRefresh(): Boolean {
        val state = apiAccessRepository.fuelState.value as RennoRia?
        val status = state?.type
        if (status == 1 || status == 4) {
            return true
        }
        if (status == 7) {
            // The !! holds because type 7 can only have been read from a non-null state.
            val paymentMethod = state!!.qrPayState
            if (paymentMethod != null && paymentMethod != 0) {
                return true
            }
        }
        return false
    }

    fun usesExternalPayment(): Boolean {
        val paymentMethod = (apiAccessRepository.fuelState.value as RennoRia?)?.qrPayState
        // Only qrPayState 1, 2 or 3 count; null, 0 and every other value give false.
        return paymentMethod == 1 || paymentMethod == 2 || paymentMethod == 3
    }

    /**
     * Stores the chosen code and resets temporarySsFlg to 0 before fetching, so a later
     * refreshState uses this SS and takes its mode from the saved coupon-expired flag.
     */
    fun selectSs(ssCode: String) {
        loading.value = true
        savedStateHandle["ssCode"] = ssCode
        savedStateHandle["temporarySsFlg"] = 0
        val liveData = apiAccessRepository.fetchSummary()
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = SwitchingObserver(this, liveData, observerRef, ssCode, 2)
        observerRef.element = observer
        liveData.observeForever(observer)
    }

    fun startPaymentWatch() {
        val job = paymentWatchJob
        // Returns while a watch is still running; a finished or cancelled job is replaced by a new
        // one.
        if (job != null && job.isActive) {
            return
        }
        if (!usesExternalPayment()) {
            return
        }
        paymentWatchJob = viewModelScope.launch { pollRennoRia(this@RennoRiaViewModel) }
    }

    fun startAutoRefresh() {
        // Cancels before checking shouldRefresh, so a state that no longer needs refreshing stops
        // the old countdown without starting a new one.
        autoRefreshJob?.cancel(null)
        if (!shouldRefresh()) {
            return
        }
        autoRefreshJob = viewModelScope.launch { countdownRennoRia(this, this@RennoRiaViewModel) }
    }

    fun stopPaymentWatch() {
        paymentWatchJob?.cancel(null)
        // Drops the reference after cancelling, so the next startPaymentWatch call sees no job.
        paymentWatchJob = null
    }

    fun stopAutoRefresh() {
        autoRefreshJob?.cancel(null)
        autoRefreshJob = null
    }
}
