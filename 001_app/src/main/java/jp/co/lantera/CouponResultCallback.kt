/*
 * Handles the home API result before the coupon page opens. On success it builds a coupon URL from
 * customer and session values and pushes a web view onto page 0's child container. The wait view
 * is removed on both outcomes.
 */
package jp.co.lantera

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.common.AppInfomation
import jp.quavalor.popinfo.sdk.Popinfo
import unnamed.ENVIRONMENT

private class CouponResultCallback(private val activity: MainActivity, private val param: String) : (Result<HomeAPIResponse>) ->  Unit{
    override fun invoke(result: Result<HomeAPIResponse>) {
        result.onSuccess {
            activity.removeWaitView()

            // A null best_myss puts the text "null" into ss_name; param goes in as given, between
            // the other query pairs.
            val url = ENVIRONMENT.getCouponURL() + "?popinfo_id=${Popinfo.getPopinfoId(MainApplication.shared.applicationContext)}&bcle_id=${it.customer.b_cleID}&qr_code=${it.customer.qr_code}&ss_name=${it.best_myss?.name}&tsid=${AppInfomation.tsid}&otoken=${AppInfomation.oneTimeToken}&$param${AppInfomation.versioningParams()}"
            val fragment = activity.viewPager.currentFragment(0)
            fragment?.run {
                childFragmentManager.beginTransaction().run {
                    replace(R.id.root_frame, WebViewFragment.getFragment(url, true))
                    addToBackStack(null)
                    commit()
                }
            }
        }
        result.onFailure {
            activity.removeWaitView()
        }
    }
}
