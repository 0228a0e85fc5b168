/*
 * Loads an electricity web page chosen from an optional deep link and the card status. It also
 * forwards the page's takeOverTransition calls to openTakeOverPage. Any deep link is removed once
 * read, so later loads follow the card status alone.
 */
package jp.co.lantera.ui.view.home.service

import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.fragment.findNavController
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.ElectricViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.home.base.ElectricFragmentBase
import app.webview.BaseWebFragment

@Instrumented
class ElectricFragment : ElectricFragmentBase() {

    private val viewModel: ElectricViewModel by viewModels()

    @JavascriptInterface
    override fun takeOverTransition(info: String) {
        LogInstrumentation.v(ElectricFragment::class.java.name, "takeOverTransition info:" + info + " called")
        // Throws a JSONException if info is not a JSON object or lacks a "url" key.
        val url = JSONObject(info).getString("url")
        // Runs openTakeOverPage on the main thread inside the view's lifecycle, not on the bridge
        // thread.
        viewLifecycleOwner.lifecycleScope.launch { openTakeOverPage(this@ElectricFragment, url) }
    }

    override fun viewModel(): BaseViewModel = viewModel

    override fun loadInitialUrl() {
        val navUrl = if (viewModel.savedStateHandle.get<String>("deepLink") == null) {
            // electricInfoUrl is used only for a valid card status; any other status gets
            // denkiUrl.
            if (viewModel.isCardStatusValid()) viewModel.electricInfoUrl else viewModel.denkiUrl
        } else {
            // The null case was taken by the branch above, so the !! holds here.
            val uri = viewModel.savedStateHandle.get<String>("deepLink")!!
            // "page=0" always opens the default page.
            if (uri.contains("page=0")) {
                // Removing the key means a recreated view ignores this link and uses the
                // card-status rule.
                viewModel.savedStateHandle.remove<String>("deepLink")
                viewModel.denkiUrl
            } else {
                viewModel.savedStateHandle.remove<String>("deepLink")
                // For example, a link with page=1 and a valid card opens electricInfoUrl, while
                // page=0 opens denkiUrl whatever the status.
                if (viewModel.isCardStatusValid()) viewModel.electricInfoUrl else viewModel.denkiUrl
            }
        }
        webView.loadUrl(navUrl, BaseWebFragment.appHeaders())
    }

    override fun onWebViewReady() {
        // A NavHostController goes through New Relic's NavigationController.popBackStack; other
        // controllers are popped directly.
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
