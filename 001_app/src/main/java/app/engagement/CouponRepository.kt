package app.engagement

import androidx.lifecycle.MutableLiveData
import app.api.model.Coupon

/**
 * クーポン一覧で選んだクーポンを詳細・利用画面と共有するリポジトリ.
 */
class CouponRepository {
    // 選択中のクーポン
    val currentCoupon = MutableLiveData<Coupon>()
}
