/*
 * Builds the address of an account-deletion confirmation page from stored preferences and the view
 * model's id, card and QR payment data, loads it into the fragment's web view, then hides the
 * bottom navigation and the frAdhese view so the page is shown without them.
 */
package app.callbacks2

import android.view.View
import app.api.model.Id
import app.api.model.QRPay
import app.api.model.TheCard
import app.engagement.AppPreferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.co.lantera.R
import jp.co.lantera.ui.view.MyPageFragment

class AccountDeleteConfirmLoader(private val fragment: MyPageFragment) {
    suspend fun load() {
        val wv = fragment.webView
        val tsid = AppPreferences.tsid
        val popinfoid = AppPreferences.popinfoId
        val otoken = AppPreferences.otoken
        // Only an empty auth id is left out; a missing one is still appended
        val authid = if ((fragment.viewModel.userState.idData.value as Id?)?.auth_id != "") {
            "&authid=${(fragment.viewModel.userState.idData.value as Id?)?.auth_id}"
        } else {
            ""
        }
        val strParams = AppPreferences.buildCrashReportParams()
        // The !! on theCardData and qrPayData throws if either has no value yet, so load must run
        // only after both are set.
        val cardType = "&card_type=${(fragment.viewModel.userState.theCardData.value!! as TheCard).type}"
        val qrState =
            "&qr_pay_state=${(fragment.viewModel.userState.qrPayData.value!! as QRPay).state}"
        val strBuilder = StringBuilder("https://cdn.account.example/v3/accountDelete/confirm?")
        // Every piece after tsid brings its own leading '&', so an empty authid drops out and
        // leaves the rest well formed.
        strBuilder.append("tsid=")
            .append(tsid)
            .append("&popinfoid=")
            .append(popinfoid)
            .append("&otoken=")
            .append(otoken)
            .append(authid)
            .append(strParams)
            .append(cardType)
            .append(qrState)
        wv.loadUrl(strBuilder.toString())

        // Both views are hidden only after the URL load has been started, and requireActivity
        // throws if the fragment is detached.
        fragment.requireActivity().findViewById<BottomNavigationView>(R.id.navigationHomeMenu).visibility =
            View.GONE
        fragment.requireActivity().findViewById<View>(R.id.frAdhese).visibility = View.GONE
    }
}
