/*
 * Opens a fixed electricity settings page on the card portal, with the stored tsid and otoken in
 * its query, and sets up the shared toolbar. It needs no screen-specific view model state, so a
 * plain BaseViewModel is used.
 */
package jp.co.lantera.ui.view.home.service

import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.NavHostController
import androidx.navigation.fragment.findNavController
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import app.home.base.ElectricSettingsFragmentBase
import app.engagement.AppPreferences
import app.webview.BaseWebFragment

@Instrumented
class ElectricSettingsFragment : ElectricSettingsFragmentBase() {

    private val viewModel: BaseViewModel by viewModels()

    /**
     * Built once, when the fragment instance is created, so tsid and otoken are read at that
     * moment. Later changes in AppPreferences reach the page only through a new instance.
     */
    private val settingsUrl = "https://cls.card-portal.example/web/BCL2006.aspx?tsid=${AppPreferences.tsid}&ot=${AppPreferences.otoken}&frm=top"

    override fun viewModel(): BaseViewModel = viewModel

    override fun loadInitialUrl() {
        // appHeaders() are sent as extra request headers.
        webView.loadUrl(settingsUrl, BaseWebFragment.appHeaders())
    }

    override fun onWebViewReady() {
        // A NavHostController is popped through NavigationController.popBackStack; any other
        // controller is popped directly.
        findNavController().let { controller -> if (controller !is NavHostController) controller.popBackStack() else NavigationController.popBackStack(controller) }
    }

    override fun setupHeaderContent() {
        val header = IncludeToolbarBinding.bind(requireActivity().findViewById<View>(R.id.include_toolbar))
        header.titleText.visibility = View.VISIBLE
        header.titleLayout.visibility = View.VISIBLE
        header.logoImage.visibility = View.VISIBLE
        header.homeButton.visibility = View.GONE
        header.menuLayout.visibility = View.GONE
    }
}
