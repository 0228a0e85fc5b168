/*
 * Sends the use request for the current coupon when the user slides to use it. The coupon comes
 * from couponRepository.currentCoupon, which the list screen sets when a coupon is tapped or used,
 * and the uuid comes from the "uuid" argument. The result arrives in a LiveData watched by
 * ApiResultObserver with number 2.
 */
package jp.co.lantera.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.api.FanshipCouponApiConfig
import app.api.HttpMethod
import kotlin.jvm.internal.Ref
import app.api.model.Coupon
import app.engagement.CouponRepository
import app.engagement.EventTracker
import app.engagement.ResultForwarder
import app.engagement.SsRepository
import app.util.AppUtils
import callbacks.ApiResultObserver

class CouponUseViewModel(
    private val savedStateHandle: SavedStateHandle,
    apiAccessRepository: SsRepository,
    private val couponRepository: CouponRepository
) : BaseViewModel(apiAccessRepository) {

    val isCouponUsed = MutableLiveData(false)
    val couponUseResult = MutableLiveData<String?>()

    /**
     * Throws when no current coupon has been set, so this screen needs one chosen beforehand.
     */
    fun getCoupon(): Coupon = couponRepository.currentCoupon.value!!

    fun useCoupon() {
        // The event is logged before the type check, so type 4 coupons are counted too.
        EventTracker.logEvent("CouponSlide", mapOf("COUPON_USE" to "SLIDE"))
        // A type 4 coupon (whose detail request is skipped too) is marked used locally with no
        // request and no loading state.
        if (getCoupon().type == 4) {
            isCouponUsed.value = true
            return
        }
        loading.value = true
        // The uuid argument is required, and a missing one throws here.
        val couponUuid = savedStateHandle.get<String>("uuid")!!
        val usedCouponCode = getCoupon().couponCode
        val apiResultLiveData = MutableLiveData<Any?>()
        val apiConfig = FanshipCouponApiConfig(1)
        apiConfig.method = HttpMethod.POST
        apiConfig.params = hashMapOf(
            "couponUUID" to couponUuid,
            "usedCouponCode" to usedCouponCode
        )
        AppUtils.execute(apiConfig, ResultForwarder(8, apiResultLiveData))
        // The observer is handed a holder that refers back to itself.
        val observerRef = Ref.ObjectRef<Any?>()
        val observer = ApiResultObserver(this, apiResultLiveData, observerRef, 2)
        observerRef.element = observer
        apiResultLiveData.observeForever(observer)
    }
}
