/*
 * Loads a maintenance reservation page into the inherited WebView and lets the page ask, through a
 * JavaScript bridge, to open the settings destination in HOME mode. The typed view model is
 * exposed to the base class as a BaseViewModel through viewModel().
 */
package jp.co.lantera.ui.view.home.service

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.ui.binding.IncludeToolbarBinding
import app.engagement.AppPreferences
import app.home3.EvveFenViewType
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.MySSViewModel
import app.home.base.CarMaintenanceFragmentBase

class CarMaintenanceFragment : CarMaintenanceFragmentBase() {

    val viewModel: MySSViewModel
            by viewModels()

    /**
     * The base class reaches the view model only through this function, so it gets the
     * MySSViewModel as its BaseViewModel type.
     */
    override fun viewModel(): BaseViewModel = viewModel

    override fun navigateBack() {
        findNavController().popBackStack()
    }

    override fun loadContent() {
        // Rebuilt on every call, so each load picks up the current stored values, unlike URLs held
        // in properties. It is loaded without extra headers.
        val url = "https://reservation.maintenance-portal.example/v3/maintenanceReservation?tsid=${AppPreferences.tsid}&popinfoid=${AppPreferences.popinfoId}&otoken=${AppPreferences.otoken}${AppPreferences.buildCrashReportParams()}"
        webView.loadUrl(url)
    }

    @JavascriptInterface
    override fun changeMySs() {
        val bundle = Bundle()
        bundle.putString("viewType", EvveFenViewType.HOME.key)
        // Bridge calls arrive on a WebView background thread, and navigation must run on the main
        // thread, so the navigate call is posted to the WebView.
        webView.post { findNavController().navigate(R.id.missSettings, bundle, null) }
    }

    override fun showHeader() {
        val inBinding = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.header_layout))
        inBinding.titleText.visibility = View.VISIBLE
        inBinding.menuLayout.visibility = View.VISIBLE
        inBinding.backIcon.visibility = View.VISIBLE
        inBinding.closeIcon.visibility = View.GONE
        inBinding.closeLayout.visibility = View.GONE
    }
}
