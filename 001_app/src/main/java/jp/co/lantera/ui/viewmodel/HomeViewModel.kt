/*
 * Holds the state the home screen observes and starts the loads that fill it. onInitialize and
 * refresh both go through notificationDetail, which first starts the seven-day Popinfo message
 * update and then runs HomeRequest, whose result lands in a one-shot observer. cosmoCard and
 * sspayUseAvailableLiveData are mapped from the repository's loginState and fuelState.
 * networkStatusMessageList is recomputed from resultState and sortedList through the companion
 * function. The two observers registered with observeForever in init stay attached until onCleared
 * removes them. The click handlers read cached repository values and AppPreferences to pick a
 * destination or build a URL.
 */
package jp.co.lantera.ui.viewmodel

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import app.api.CouponApiConfig
import app.api.model.Carwash
import app.api.model.TheCard
import jp.co.lantera.R
import jp.co.lantera.ui.view.home.HomeMessage
import unnamed.ENVIRONMENT
import weburl.UrlBuilder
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

/**
 * The SsRepository is handed to BaseViewModel and read back as apiAccessRepository;
 * notificationRepository is only used by updateNotifications.
 */
class HomeViewModel(
    val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository,
    val notificationRepository: MessageRepository,
    val idLinkRepository: IdLinkRepository,
) : BaseViewModel(apiAccessRepository) {
    companion object {
        /**
         * Recomputes the whole flag from both sources on every call, so the order of changes does
         * not matter: true only when resultState has a value and the current SS code is not
         * "700565". Example: a resultState value with sortedList null gives true; the same value
         * with code "700565" gives false.
         */
        @JvmStatic
        fun updateMessageListVisibility(model: HomeViewModel, mediator: MediatorLiveData<Boolean>) {
            val hasNotice = model.apiAccessRepository.resultState.value != null
            // The nullable cast still throws ClassCastException if sortedList holds a non-null
            // value of another type.
            val ss = model.apiAccessRepository.sortedList.value as BestMyss?
            val isExcludedSs = ss?.code == "700565"
            // postValue hands the value to the main thread, so observers see it after this call
            // returns, and only the last of several quick posts is delivered.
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
    /**
     * An alias, not a copy: a write through linkModel or linkModelState reaches the same
     * observers.
     */
    val linkModelState: MutableLiveData<Boolean> = linkModel
    val signage = MutableLiveData(false)
    /**
     * Same object as signage, so both names always show the same value.
     */
    val signageState: MutableLiveData<Boolean> = signage
    /**
     * Seeded with postValue, so the saved status kind arrives on a later main-thread pass rather
     * than during construction.
     */
    val networkStatusKindOfMessage = MutableLiveData<Any?>().apply {
        postValue(AppPreferences.getStatusKind())
    }
    /**
     * Assigned once in init to the mediator fed by resultState and sortedList.
     */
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
    /**
     * Both observers are created in init and registered with observeForever, and onCleared removes
     * these exact instances, so they must not be replaced.
     */
    val senseNetworkMessageVisibleObserver: HomeStateObserver
    val networkInfoObserver: HomeStateObserver

    // --- ホームの画面（jp.co.lantera.ui.view.home.HomeFragment）が見る状態 ---
    // お知らせのアイコン（badge が 1 ならアンケートがある）
    class HomeItem(val badge: Int)
    // サービスのメニューの「NEW」のラベル
    class MenuInfo(val isDisplayLabel: Boolean?)
    // 新しいクーポンの印（is_new が 1 なら新しい）
    class CouponBadge(val is_new: Int)
    // コスモ・ザ・カードを登録済みか
    class CosmoCard(val isRegistered: Boolean)

    val item = MutableLiveData<HomeItem>()
    val couponInfoLiveData = MutableLiveData<MenuInfo?>()
    val carwashInfoLiveData = MutableLiveData<MenuInfo?>()
    val carMaintenanceInfoMutableLiveData = MutableLiveData<MenuInfo?>()
    val leaseInfoMutableLiveData = MutableLiveData<MenuInfo?>()
    val electricInfoMutableLiveData = MutableLiveData<MenuInfo?>()
    // バナーの設定（null ならバナーを隠す）
    val banner = MutableLiveData<Any?>()
    val couponBadge = MutableLiveData<List<CouponBadge>>()
    // 洗車の初回特典（ホームのデータの carwash）
    val carwashBadge = MutableLiveData<Carwash?>()
    // カードの種類 "000" はカードなし
    val cosmoCard: LiveData<CosmoCard> = apiAccessRepository.loginState.map { CosmoCard(it != null && (it as TheCard).type != "000") }
    val message = MutableLiveData<HomeMessage>()
    // 給油クーポン（SS Pay）を使えるか：この SS の給油クーポンを読めている
    val sspayUseAvailableLiveData: LiveData<Boolean> = apiAccessRepository.fuelState.map { it != null }
    // 給油クーポンを使う前に確かめ（カウントダウンの始まり）が要る
    val isConfirmRequired = MutableLiveData(false)
    // 初めてのクーポンのカウントダウン中（showCountDown）
    val isFirstCouponCountDown: MutableLiveData<Boolean> = showCountDown
    // QR コードクーポンの見出し：給油クーポンがふつうの状態（isNormalStatus）
    val badge: MutableLiveData<Boolean> = isNormalStatus
    // QR コードクーポンの詳しい欄（更新ボタン付き）：QR 決済の読み取り中（isQrPayReading）
    val detail: MutableLiveData<Boolean> = isQrPayReading
    // サービスのページ（外部のブラウザで開く）
    val itemLive = Links()
    // 洗車のページ（ベストマイ SS のコード付き）
    val carwashUrl: String?
        get() = itemLive.carWashTopUrl() + "&ss_code=" + (apiAccessRepository.bestMyssLive.value?.code ?: "")
    val theCardUrl: String
        get() = UrlBuilder.buildTheCardUrl("BCL0210.aspx", "top")
    val theCardUrlCode: String
        get() = (apiAccessRepository.loginState.value as TheCard?)?.type ?: ""

    /**
     * The vals networkStatusMessageList, senseNetworkMessageVisibleObserver and
     * networkInfoObserver are assigned here. The mediator's sources only fire while
     * networkStatusMessageList has an active observer, but the two observeForever registrations
     * are live from construction until onCleared.
     */
    init {
        val mediator = MediatorLiveData<Boolean>()
        val notice = apiAccessRepository.resultState
        mediator.addSource(notice, FunctionObserver(7, HomeStateCallback(this, mediator, 0)))
        val currentSs = apiAccessRepository.sortedList
        mediator.addSource(currentSs, FunctionObserver(7, HomeStateCallback(this, mediator, 1)))
        networkStatusMessageList = mediator
        senseNetworkMessageVisibleObserver = HomeStateObserver(this, 0)
        networkInfoObserver = HomeStateObserver(this, 1)
        // observeForever delivers the current value at once if loginState or fuelState already
        // holds one, so these observers can run during construction.
        apiAccessRepository.loginState.observeForever(senseNetworkMessageVisibleObserver)
        apiAccessRepository.fuelState.observeForever(networkInfoObserver)
    }

    /**
     * Without these removals the repository's LiveData would keep referencing the observers, and
     * through them this view model, after it is cleared.
     */
    override fun onCleared() {
        val repository = apiAccessRepository
        repository.loginState.removeObserver(senseNetworkMessageVisibleObserver)
        repository.fuelState.removeObserver(networkInfoObserver)
    }

    override fun onInitialize() {
        notificationDetail()
    }

    /**
     * Each call makes its own local LiveData for the HomeRequest result, so overlapping refreshes
     * do not share or overwrite each other's results.
     */
    fun notificationDetail() {
        updateNotifications()
        // Setting value must happen on the main thread; LiveData throws IllegalStateException
        // otherwise.
        loading.value = true
        val repository = apiAccessRepository
        val liveData = MutableLiveData<Any?>()
        AppUtils.execute(HomeRequest(1), StateUpdater(liveData, repository, 3))
        // the observer removes itself through the reference once it has been notified
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = HomeResultObserver(this, liveData, observerRef, 0)
        // The reference is filled before observeForever, so it is already set by the time any
        // notification can reach the observer.
        observerRef.element = observer
        liveData.observeForever(observer)
    }

    fun clearDeepLink() {
        // Once the key is removed, later reads of "deepLink" return null, so a restored screen
        // will not open the same link again.
        savedStateHandle.remove<Any?>("deepLink")
    }

    // 開いたディープリンクを消す
    fun consumeDeepLink() = clearDeepLink()

    // ホームのデータを読み直す
    fun refresh() = notificationDetail()

    /**
     * アンケート（動いているアプリのセグメントのフォーム）を開く。開けなければ onError に知らせを渡す。
     */
    fun onQuestionnaireClicked(context: Context, onError: (String) -> Unit) {
        // The popinfo id is formatted after the segment URL with a trailing slash; a null id is
        // written as the text "null".
        val url = String.format(ENVIRONMENT.getSegmentURL() + "%s/", AppPreferences.popinfoId)
        try {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException, which means no app can open the URL, is turned into
            // onError; other exceptions propagate.
            onError(context.getString(R.string.default_error_message))
        }
    }

    /**
     * カードのアイコン：カードを登録済み（種類が有効）ならカードのページ（theCard）、カードがなければ案内、
     * 種類がまだ読めていなければエラーのダイアログ（fragmentTheCardErrorDialog）の行き先を callback に渡す。
     */
    fun onTheCardIconClicked(context: Context, callback: (Int, String?) -> Unit) {
        // Uses the cached loginState without a request; a null type means no card data is loaded
        // yet. Example: type "000" goes to the fragmentTheCardAeon action, type null goes to the
        // error dialog with the default message, and any other type goes to theCard.
        val type = (apiAccessRepository.loginState.value as TheCard?)?.type
        when {
            type == null -> callback(R.id.fragmentTheCardErrorDialog, context.getString(R.string.default_error_message))
            type == "000" -> callback(R.id.action_homeFragment_to_fragmentTheCardAeon, null)
            else -> callback(R.id.theCard, null)
        }
    }

    /**
     * 給油クーポンの状態を読み直し（app.api.CouponApiConfig 0 → リポジトリの fuelState）、終わったら done を呼ぶ。
     */
    fun updateCouponStatus(context: Context, done: () -> Unit) {
        val liveData = MutableLiveData<Any?>()
        AppUtils.execute(CouponApiConfig(0), StateUpdater(liveData, apiAccessRepository, 0))
        // The observer removes itself on the first change, so done runs once; if liveData never
        // gets a value, done never runs and the observer stays attached.
        liveData.observeForever(object : Observer<Any?> {
            override fun onChanged(value: Any?) {
                // Removing itself before calling done means a change posted from inside done
                // cannot reach this observer again.
                liveData.removeObserver(this)
                done()
            }
        })
    }

    /**
     * ホームのサービスのページの URL（動いているアプリとサービスの画面と同じ作り方）。
     */
    class Links {
        /**
         * Uses the key popinfo_id, unlike params(), and ignores context; a null preference becomes
         * the text "null" through string concatenation.
         */
        fun coupon2Url(context: Context): String =
            ENVIRONMENT.getCouponURL() + "?popinfo_id=" + AppPreferences.popinfoId + "&tsid=" + AppPreferences.tsid +
                "&otoken=" + AppPreferences.otoken + AppPreferences.buildCrashReportParams()

        fun commitMsgUrl(context: Context): String = ENVIRONMENT.getWebviewDomein() + "/carcaretop" + params()

        fun carMaintenanceUrl(context: Context): String = ENVIRONMENT.getWebviewDomein() + "/maintenanceReservation" + params()

        fun leaseUrl(context: Context): String = ENVIRONMENT.getWebviewDomein() + "/leasetop" + params()

        fun electricUrl(context: Context): String = UrlBuilder.buildTheCardUrl("BCL1901.aspx", "top") + "&btnfrm=denki"

        /**
         * Returns the same URL as carWashTopUrl.
         */
        fun carWashDetailUrl(context: Context): String = carWashTopUrl()

        fun carWashTopUrl(): String = ENVIRONMENT.getWebViewCarWashDomain() + "/top" + params()

        /**
         * Read from AppPreferences on every call, so each URL carries the tsid and otoken current
         * at click time; it begins with "?" and so must start the query.
         */
        private fun params(): String =
            "?tsid=" + AppPreferences.tsid + "&popinfoid=" + AppPreferences.popinfoId + "&otoken=" + AppPreferences.otoken +
                AppPreferences.buildCrashReportParams()
    }

    /**
     * Returns early when memberInfo is null or the bcleId is present but empty. A missing tsid
     * throws at the !! below.
     */
    fun registerPushDevice() {
        val repository = apiAccessRepository
        val memberInfo = repository.cachedShops.value as Id?
        if (memberInfo == null) {
            return
        }
        if (memberInfo != null) {
            val bcleId = memberInfo.b_cleID
            if (bcleId != null && bcleId.length == 0) {
                return
            }
        }
        // loading is set only after both early returns, so a skipped registration leaves it
        // unchanged.
        loading.value = true
        // Reads cachedShops again rather than reusing memberInfo; the !! relies on the null check
        // above.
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
        // Same self-removing observer pattern as notificationDetail, with its own local LiveData.
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = HomeResultObserver(this, liveData, observerRef, 1)
        observerRef.element = observer
        liveData.observeForever(observer)
    }

    /**
     * Computes a cutoff one week before now and starts two Popinfo message updates: one through a
     * MessageLoadCallback holding a RequestTask for that cutoff, and one through
     * PopinfoRefreshCallback given a LambdaDispatcher bound to this view model.
     */
    fun updateNotifications() {
        val repository = notificationRepository
        // The loop applies each field and amount; with only DATE to -7, the current time moves
        // back one week. Example: the 10th at 09:00 becomes the 3rd at 09:00, and the 5th rolls
        // back into the previous month.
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
        // Started right after the first call, without waiting for its callback.
        PopinfoUtilsAsync.updateMessages(context, PopinfoRefreshCallback(repository, onError))
    }
}
