/*
 * Sends each car-wash card button to its target. History opens a web view in the parent fragment's
 * root frame, and trial shows the benefits dialog. Mail registration and coupon use start
 * activities, and update refreshes the balance. Analytics events are sent before navigating for
 * history, registration and coupon use.
 */
package jp.co.lantera.Home

import android.content.Intent

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.R
import jp.co.lantera.RegistSelectActivity
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.authID
import jp.co.lantera.common.homeApiDataName
import jp.co.lantera.customView.CarWashCardView

import unnamed.ENVIRONMENT

/**
 * 洗車ボタンアクション
 */
internal class CarWashButtonAction(private val fragment: HomeFragment,
                                   private val homeAPI: HomeAPIResponse,
                                   private val authId: String):(CarWashCardView.Companion.CarWashButton)-> Unit {
    override fun invoke(carWashButton: CarWashCardView.Companion.CarWashButton) {
        when(carWashButton){
            CarWashCardView.Companion.CarWashButton.HISTORY_CHARGE -> {
                AnalyticsManager.sendEvent("CarWashButton", mapOf("MOVED_CARWASH_HISTORY" to "TAP"))
                // With no parent fragment there is no container to replace, so the tap is ignored.
                val fm = fragment.parentFragment?.childFragmentManager ?: return
                val ft = fm.beginTransaction() ?: return
                // The URL joins the environment's car-wash domain and the card's history path with
                // a slash.
                ft.replace(R.id.root_frame,
                    WebViewFragment.getFragment(
                        "${ENVIRONMENT.getWebViewCarWashDomain()}/${fragment.carWashCard.getHistoryChargeUrl()}",
                        true, "洗車プリペイド"))
                // The back stack entry lets Back return to the home view.
                ft.addToBackStack(null)
                ft.commit()
            }
            CarWashCardView.Companion.CarWashButton.TRIAL -> {
                fragment.showInitialBenefitsDialog(false)
            }
            CarWashCardView.Companion.CarWashButton.REGIST_MAIL -> {
                AnalyticsManager.sendEvent("CarWashButton", mapOf("MOVED_TOUROKU_SENTAKU" to "TAP"))
                fragment.startActivity(Intent(fragment.context, RegistSelectActivity::class.java))
            }
            CarWashCardView.Companion.CarWashButton.UPDATE -> {
                // 残高更新
                fragment.updateValueAmount()
            }
            CarWashCardView.Companion.CarWashButton.USE -> {
                // 洗車クーポン使用
                AnalyticsManager.sendEvent("CarWashButton", mapOf("USE_CARWASH_COUPON" to "TAP"))
                // The fragment must be attached, because activity!! throws otherwise. The QR
                // screen gets the whole home response and the auth ID under the shared extra keys.
                val intent = Intent(fragment.activity!!, CarWashQRActivity::class.java)
                intent.putExtra(homeApiDataName, homeAPI)
                intent.putExtra(authID, authId)
                fragment.startActivity(intent)
            }
            else -> {

            }
        }
    }
}
