/*
 * Callback for repository API requests. On success it casts the value to the response type its id
 * expects and copies parts into SsRepository's shared LiveData fields. In every case it then
 * stores the result, success or ResultFailure, in the request's own LiveData. Because the shared
 * fields are set first, observers of that LiveData find them already updated. Id 0 serves
 * submitSsCoupon and id 2 serves fetchSummary, while 1, 3 and above take other-coupon, home and
 * user-info responses.
 */
package app.engagement

import androidx.lifecycle.MutableLiveData
import app.api.model.CouponErrorResponse
import app.api.model.RennoRiaAPIResponse
import app.api.model.HomeAPIResponse
import app.api.model.Id
import app.api.model.OtherCouponAPIResponse
import app.api.model.UserInfoAPIResponse
import app.result.ResultFailure
import app.result.ResultWrapper
import kotlin.jvm.internal.Lambda

class StateUpdater(
    val liveData: MutableLiveData<Any?>,
    val repository: SsRepository,
    val id: Int
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (id) {
            0 -> {
                when (val res = (p1 as ResultWrapper<Any?>).value) {
                    is ResultFailure -> Unit
                    else -> {
                        repository.fuelState.value = (res as RennoRiaAPIResponse).rennoRia
                    }
                }
                // When exceptionOrNull finds an exception in the result, fuelState is cleared to
                // null.
                if (ResultWrapper.exceptionOrNull((p1 as ResultWrapper<Any?>).value) != null) {
                    repository.fuelState.value = null
                }
                liveData.value = ResultWrapper((p1 as ResultWrapper<Any?>).value)
            }
            1 -> {
                when (val res = (p1 as ResultWrapper<Any?>).value) {
                    is ResultFailure -> Unit
                    else -> {
                        repository.orderState.value = (res as OtherCouponAPIResponse).otherCoupons
                    }
                }
                liveData.value = ResultWrapper((p1 as ResultWrapper<Any?>).value)
            }
            2 -> {
                when (val res = (p1 as ResultWrapper<Any?>).value) {
                    is ResultFailure -> Unit
                    else -> {
                        // loginState is set before saveRecentSs runs, because saveRecentSs checks
                        // its card type. Swapping the order would check the previous card.
                        repository.loginState.value = (res as CouponErrorResponse).the_card
                        repository.sortedList.value = res.best_myss
                        repository.filteredList.value = res.myss
                        // best_myss may be null here, and saveRecentSs needs a value.
                        res.best_myss?.let { SsRepository.saveRecentSs(repository, it) }

                        // auth_id and popinfo_id carry over from the earlier Id, while tsid,
                        // b_cleID and qr_code come from the response. Id(a, t0, p, b0, q0) becomes
                        // Id(a, t1, p, b1, q1). If no Id was stored, both carried values are null.
                        val prevAuthId = (repository.cachedShops.value as Id?)?.auth_id
                        val prevPopinfoId = (repository.cachedShops.value as Id?)?.popinfo_id
                        repository.cachedShops.value = Id(
                            prevAuthId,
                            res.customer.tsid,
                            prevPopinfoId,
                            res.customer.b_cleID,
                            res.customer.qr_code
                        )
                    }
                }
                liveData.value = ResultWrapper((p1 as ResultWrapper<Any?>).value)
            }
            3 -> {
                when (val res = (p1 as ResultWrapper<Any?>).value) {
                    is ResultFailure -> Unit
                    else -> {
                        // The home response fills nine fields, and loginState again comes before
                        // saveRecentSs for the same reason.
                        repository.loginState.value = (res as HomeAPIResponse).theCard
                        repository.filteredList.value = res.myss
                        repository.sortedList.value = res.bestMyss
                        repository.couponState.value = res.fuelPrice
                        repository.fuelState.value = res.rennoRia
                        repository.orderState.value = res.otherCoupons
                        repository.resultState.value = res.refuelJudge
                        repository.messageState.value = res.cosmoInfo
                        repository.errorState.value = res.cooperationStatus

                        if (res.bestMyss != null) {
                            SsRepository.saveRecentSs(repository, res.bestMyss)
                        }
                    }
                }
                liveData.value = ResultWrapper((p1 as ResultWrapper<Any?>).value)
            }
            else -> {
                when (val res = (p1 as ResultWrapper<Any?>).value) {
                    is ResultFailure -> Unit
                    else -> {
                        // shopList receives the whole response object.
                        repository.shopList.value = res
                        repository.loginState.value = (res as UserInfoAPIResponse).theCard

                        // Unlike id 2, the stored Id is replaced as a whole, with no values
                        // carried over.
                        repository.cachedShops.value = res.id
                        repository.shopDetail.value = res.login
                        repository.shopInfo.value = res.qrPay
                        // Screens read this through takeOverRequested.
                        repository.connectionFlag.value = res.isTakeOver()
                    }
                }
                liveData.value = ResultWrapper((p1 as ResultWrapper<Any?>).value)
            }
        }
    }
}
