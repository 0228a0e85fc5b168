/*
 * Coupon detail view model that posts a detail request for the coupon whose uuid is in saved
 * state, showing loading until the response arrives. fetchData and goLogin are aliases for
 * requestCouponDetail and the inherited isSessionMissing.
 */
package jp.co.lantera.ui.viewmodel

import app.api.HttpMethod
import app.api.model.Coupon
import app.core.DataHolder
import app.engagement.CouponRepository
import app.engagement.ResultForwarder
import app.engagement.SsRepository
import app.util.AppUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import com.newrelic.agent.android.instrumentation.Instrumented
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.util.HashMap

@Instrumented
@HiltViewModel
class CouponDetailViewModel
    @Inject
    constructor(
        val savedState: SavedStateHandle,
        apiAccessRepository: SsRepository,
        val couponRepository: CouponRepository,
    ) : BaseViewModel(apiAccessRepository) {
        private val couponLiveData = MutableLiveData<Any?>(null)

        // 利用を求められたとき（画面は一覧に戻る）
        val navToCouponUse = MutableLiveData<Unit>()

        /** 画面が読み込みを始める（requestCouponDetail） */
        fun fetchData() = requestCouponDetail()

        /** セッションが切れていてログインからやり直すか（isSessionMissing） */
        fun goLogin() = isSessionMissing()

        fun requestCouponDetail() {
            // currentCoupon must hold a Coupon and saved state must hold a "uuid"; otherwise the
            // !! or the cast throws. A coupon whose type is 4 is not requested, and loading is
            // left unchanged.
            val value = couponRepository.currentCoupon.value!! as Coupon
            if (value.type.toInt() == 4) {
                return
            }
            loading.setValue(true)
            val uuid = savedState.get<String>("uuid")!!
            val liveData = MutableLiveData<Any?>()
            AppUtils.execute(getCouponDetailApiConfig(uuid), ResultForwarder(1, liveData))
            // The result LiveData is observed once: the observer removes itself on the first value
            // and clears loading.
            liveData.observeForever(
                object : Observer<Any?> {
                    override fun onChanged(t: Any?) {
                        liveData.removeObserver(this)
                        loading.setValue(false)
                    }
                },
            )
        }

        private fun getCouponDetailApiConfig(uuid: String): DataHolder {
            // Builds a POST request whose only body parameter is couponUUID, set to the given
            // uuid.
            val apiConfig = DataHolder(3, false)
            apiConfig.method = HttpMethod.POST
            val hashMap: MutableMap<String, String> = HashMap()
            hashMap["couponUUID"] = uuid
            apiConfig.postParams = hashMap
            return apiConfig
        }
    }
