/*
 * Maps each emitted value to home-screen LiveData flags. For kind 0 the card's type string picks
 * which customer-category flags are true. For any other kind the coupon's numeric type and QR pay
 * state drive the coupon display flags, and the countdown flags also read a stored preference.
 */
package app.home3

import androidx.lifecycle.Observer
import app.api.model.RennoRia
import app.api.model.TheCard
import app.engagement.AppPreferences
import jp.co.lantera.ui.viewmodel.HomeViewModel

/** Derives the home screen flags from the card ([kind] 0) or from the fuel coupon (any other kind). */
class HomeStateObserver(
    val viewModel: HomeViewModel,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> {
                // A null card matches no list, so all four flags post false; type "300" sets only
                // the corporate flag.
                t as TheCard?
                viewModel.isSescCustomer.postValue(listOf("000", "200", "600").contains(t?.type))
                viewModel.isCorporateCustomer.postValue(listOf("100", "300").contains(t?.type))
                viewModel.isFamilyCorporateCustomer.postValue(listOf("101", "301").contains(t?.type))
                viewModel.isLineCorporateCustomer.postValue(listOf("110", "120", "310", "320").contains(t?.type))
            }

            else -> {
                t as RennoRia?
                viewModel.isNormalStatus.value = if (t == null) false
                else listOf(1, 2, 3, 4).contains(t.type)

                viewModel.isQrPayReading.value = if (t == null) false
                else t.type == 7 && t.qrPayState != 0

                // A null coupon shows the personal coupon; type 7 shows it only while qrPayState
                // is 0, which is also when isQrPayReading is false.
                viewModel.showPersonalCoupon.value = if (t == null) true
                else if (t.type == 6) true
                else if (t.type == 7) t.qrPayState == 0
                else false
                if (t == null) {
                    viewModel.showCountDown.value = false
                    viewModel.isCountDownDone.value = false
                }
                else {
                    // Only type 1 can set either flag, and the stored value makes them exclusive:
                    // 0 shows the countdown, and any other value marks it done.
                    viewModel.showCountDown.value = t.type == 1 && AppPreferences.preferences.getInt("firstCouponCountDownFlag", 0) == 0
                    viewModel.isCountDownDone.value = t.type == 1 && AppPreferences.preferences.getInt("firstCouponCountDownFlag", 0) != 0
                }
                viewModel.couponRemainingTime.value = AppPreferences.couponRemainingTime
            }
        }
    }
}
