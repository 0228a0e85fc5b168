package jp.co.lantera.Home

import androidx.preference.PreferenceManager

import java.util.Date

import jp.co.lantera.API.Config.PostAPIConfig
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.FirstCouponTimeKey
import jp.co.lantera.common.showConfirmFirstCouponDialog

import kotlin.jvm.internal.Ref

/**
 * 給油クーポン使用ボタンのアクション
 * firstCoupon is the Ref shared with HomeFragment (1 while the first coupon is the user's, also during
 * its countdown); it is handed on as it is.
 */
internal class FirstCouponCallback(private val homeAPI: HomeAPIResponse,
                                   private val fragment: HomeFragment,
                                   private val firstCoupon: Ref.IntRef):()->Unit {
    override fun invoke() {
        AnalyticsManager.sendEvent("RennoRiaButton", mapOf("HOME_FUEL_COUPON" to "TAP"))
        val activity = fragment.activity ?: return

        if (homeAPI.isFirstTime()) {
            // 初回クーポンはカウントダウン開始の確認後に使用開始
            activity.showConfirmFirstCouponDialog {
                AppInfomation.firstCouponCountDownFlag = 1
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putLong(FirstCouponTimeKey, Date().time)
                    .apply()

                // クーポン使用開始を通知
                homeAPI.fuel_coupon?.couponUseAPIUrls?.forEach { url ->
                    fragment.apiAccess(PostAPIConfig(url), ShowQrResponseCallback)
                }
                fragment.showCouponView(homeAPI, firstCoupon.element)
            }
        } else {
            fragment.showCouponView(homeAPI, firstCoupon.element)
        }
    }
}
