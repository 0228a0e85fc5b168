/*
 * Drives the coupon list screen. Each loading method sets loading, starts a request whose result
 * lands in a LiveData, and watches that LiveData with a CouponListObserver that gets a number per
 * request: 0 for reloadMyss, 1 for the deep-link coupon, 2 for refreshCoupons and 3 for
 * loadCoupons. Initialization goes through distributeFunshipCoupon, which either fetches the
 * coupon named in the deepLink argument or falls back to refreshCoupons. The select and use
 * methods share the chosen coupon through couponRepository.currentCoupon and signal the screen
 * through navToCouponDetail and navToCouponUse.
 */
package jp.co.lantera.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import app.api.CouponApiConfig
import app.api.FanshipCouponApiConfig
import app.api.HttpMethod
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlin.jvm.internal.Ref
import app.api.model.BestMyss
import app.api.model.Coupon
import app.engagement.AppPreferences
import app.engagement.CouponRepository
import app.engagement.ResultForwarder
import app.engagement.SsRepository
import app.engagement.StateUpdater
import app.home3.CouponListObserver
import app.util.AppUtils

class CouponListViewModel(
    val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository,
    val application: Application,
    private val couponRepository: CouponRepository
) : BaseViewModel(apiAccessRepository) {

    val couponState = MutableLiveData<Any?>()
    val coupons = MutableLiveData<Array<Coupon>?>()
    // 画面の一覧（coupons をリストで）
    val couponDataList: LiveData<List<Coupon>> = coupons.map { it?.toList() ?: emptyList() }
    val selectedCoupon = MutableLiveData<Coupon?>(null)
    val navToCouponDetail = MutableLiveData<Unit>()
    val navToCouponUse = MutableLiveData<String>()
    var couponUuid: String? = null
    var savedCouponUuid: String? = null
    var couponSelected = -1
    var message: String? = null

    override fun onInitialize() {
        distributeFunshipCoupon()
    }

    /** 画面が読み込みを始める（onInitialize） */
    fun fetchData() = onInitialize()

    /** セッションが切れていてログインからやり直すか（isSessionMissing） */
    fun goLogin() = isSessionMissing()

    /**
     * My SS 選択ダイアログで選んだ SS（ダイアログが登録済み）のクーポンを読み直す：プロフィールを取り直して選んでいる SS を
     * 新しくし、成功すれば refreshCoupons（CouponListObserver 0）。
     */
    @Suppress("UNUSED_PARAMETER")
    fun reloadMyss(ssCode: String) {
        loading.value = true
        val apiResultLiveData = apiAccessRepository.fetchSummary()
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = CouponListObserver(this, apiResultLiveData, observerRef, 0)
        // The holder is filled before observeForever, because a LiveData that already holds a
        // value calls a new observer at once.
        observerRef.element = observer
        apiResultLiveData.observeForever(observer)
    }

    fun refreshCoupons() {
        loading.value = true
        val main = apiAccessRepository
        // sortedList must already hold a store: the !! throws if refreshCoupons runs before one is
        // set.
        val agreementStore = main.sortedList.value!! as BestMyss
        val listType = AppPreferences.couponExpiredFlag
        // The request takes the code of the stored store and the saved couponExpiredFlag, both
        // read fresh on each call.
        val apiResultLiveData = main.submitSsCoupon(agreementStore.code, listType, 0)
        // The observer is handed a holder that refers back to itself.
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = CouponListObserver(this, apiResultLiveData, observerRef, 2)
        observerRef.element = observer
        apiResultLiveData.observeForever(observer)
    }

    fun loadCoupons() {
        loading.value = true
        // The list is emptied first, so the screen shows no stale coupons while the request runs.
        coupons.value = arrayOf()
        val main = apiAccessRepository
        val apiResultLiveData = MutableLiveData<Any?>()
        val apiConfig = CouponApiConfig(1)
        // A missing tsid or otoken is sent as an empty header value rather than left out.
        apiConfig.headers = hashMapOf(
            "tsid" to (AppPreferences.tsid ?: ""),
            "otoken" to (AppPreferences.otoken ?: "")
        )
        apiConfig.method = HttpMethod.POST
        val responseCallback = StateUpdater(apiResultLiveData, main, 1)
        AppUtils.execute(apiConfig, responseCallback)
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = CouponListObserver(this, apiResultLiveData, observerRef, 3)
        observerRef.element = observer
        apiResultLiveData.observeForever(observer)
    }

    fun selectCoupon(index: Int) {
        // A null coupons value leaves nothing to select, and the index must lie inside the array.
        val coupon = coupons.value?.get(index)
        if (coupon != null) {
            // postValue lets this run off the main thread. The value reaches observers later,
            // unlike the direct assignment in selectCoupon(coupon).
            couponRepository.currentCoupon.postValue(coupon)
        }
    }

    /**
     * A tapped coupon becomes the selected and current one, and the screen opens its detail.
     */
    fun selectCoupon(coupon: Coupon) {
        selectedCoupon.value = coupon
        couponRepository.currentCoupon.value = coupon
        navToCouponDetail.value = Unit
    }

    /**
     * The coupon to use becomes the current one, and the screen opens the use dialog for its uuid.
     */
    fun useCoupon(coupon: Coupon) {
        couponRepository.currentCoupon.value = coupon
        navToCouponUse.value = coupon.uuid
    }

    fun distributeFunshipCoupon() {
        // With no deepLink argument, the screen just loads the normal list.
        if (deepLink == null) {
            refreshCoupons()
            return
        }
        // Group 1 takes the uuid query value up to the next '&'. For a link carrying
        // uuid=abc&action=..., it yields "abc", and a link that doesn't match gives null.
        couponUuid = "carlifesquare://jp\\.popinfo\\.coupon/coupons/\\?uuid=([^&]+)&action=*".toRegex()
            .find(deepLink!!)?.groups?.get(1)?.value
        // The error is logged and loading is left untouched, since no request is made.
        if (couponUuid == null) {
            LogInstrumentation.e(CouponListViewModel::class.java.name, "distributeFunshipCoupon uuid is null url:" + deepLink)
            return
        }
        loading.value = true
        val apiResultLiveData = MutableLiveData<Any?>()
        val apiConfig = FanshipCouponApiConfig(0)
        apiConfig.method = HttpMethod.POST
        // The uuid extracted above is the only parameter, and couponUuid stays set after the call.
        apiConfig.params = hashMapOf("couponUUID" to couponUuid!!)
        AppUtils.execute(apiConfig, ResultForwarder(0, apiResultLiveData))
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = CouponListObserver(this, apiResultLiveData, observerRef, 1)
        observerRef.element = observer
        apiResultLiveData.observeForever(observer)
    }

    /**
     * Computed on every read, with no backing field, from the "deepLink" navigation argument.
     */
    val deepLink: String?
        get() = savedStateHandle["deepLink"]
}
