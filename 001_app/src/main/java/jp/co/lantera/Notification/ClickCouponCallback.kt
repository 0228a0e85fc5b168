package jp.co.lantera.Notification

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.MainApplication
import jp.co.lantera.common.AppInfomation
import jp.quavalor.popinfo.sdk.Popinfo
import unnamed.ENVIRONMENT

/**
 * クーポンボタンタップ時のホームAPIコールバック
 * On success the wait view set before the call is removed, the coupon URL is built from the Home
 * data with token appended as raw query text, and the detail screen closes. Its onDestroy then
 * opens the URL on the first tab.
 */
class ClickCouponCallback(private val activity: NotificationDetailActivity, private val token: String) : (Result<HomeAPIResponse>) -> Unit {
    override fun invoke(result: Result<HomeAPIResponse>) {
        result.onSuccess {
            activity.removeWaitView()

            val url = ENVIRONMENT.getCouponURL() + "?popinfo_id=${Popinfo.getPopinfoId(MainApplication.shared.applicationContext)}&bcle_id=${it.customer.b_cleID}&qr_code=${it.customer.qr_code}&ss_name=${it.best_myss?.name}&tsid=${AppInfomation.tsid}&otoken=${AppInfomation.oneTimeToken}&$token${AppInfomation.versioningParams()}"
            activity.runOnUiThread {
                activity.jpPopinfoCouponUrl = url
                activity.finish()
            }
        }
        result.onFailure {
            activity.removeWaitView()
        }
    }
}
