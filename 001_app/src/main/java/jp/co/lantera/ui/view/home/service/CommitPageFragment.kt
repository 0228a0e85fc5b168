/*
 * Shows the commit web page and lets its script open a native EvveFenDialogFragment. addMySs moves
 * onto the web view's thread and shows at most one dialog. It wires the dialog's two callbacks to
 * page functions, and jsString JSON-quotes every argument first. loadInitialUrl clears a
 * preference flag and loads either a URL passed in saved state or the view model's default page.
 */
package jp.co.lantera.ui.view.home.service

import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.viewModels
import androidx.navigation.NavHostController
import androidx.navigation.fragment.findNavController
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import app.ui.binding.IncludeToolbarBinding
import app.evvefen.hilt.EvveFenDialogFragment
import app.home.base.CommitPageFragmentBase
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.CommitPageViewModel
import app.engagement.AppPreferences
import org.json.JSONObject

@Instrumented
class CommitPageFragment : CommitPageFragmentBase() {

    private val viewModel: CommitPageViewModel by viewModels()
    @JavascriptInterface
    override fun addMySs(selectedSs: String) {
        LogInstrumentation.i(CommitPageFragment::class.java.name, "addMySs selectedSs:" + selectedSs + " called")
        // post moves the work from the bridge thread to the UI thread. The tag lookup, together
        // with showNow committing synchronously, keeps two quick calls from stacking two dialogs.
        webView.post { if (parentFragmentManager.findFragmentByTag("EvveFenDialog") == null) {
            EvveFenDialogFragment().also { dialog ->
                dialog.supportHolder = { tabLabel ->
                    webView.evaluateJavascript("modalOpenWebsite(" + jsString(selectedSs) + ", " + jsString(tabLabel.toString()) + ")", null)
                }
                // The value's toString() is passed as the single RegistStation argument.
                dialog.commitHost = { registerCording ->
                    webView.evaluateJavascript("RegistStation(" + jsString(registerCording.toString()) + ")", null)
                }
            }.showNow(parentFragmentManager, "EvveFenDialog")
        } }
    }
    /**
     * JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
     * control characters, so it can be spliced into script as a string literal. For example, a"b
     * becomes "a\"b".
     */
    private fun jsString(value: String): String = JSONObject.quote(value)

    override fun viewModel(): BaseViewModel = viewModel

    override fun loadInitialUrl() {
        // Writes false under registCarInspectionCertificate on every initial load, before the page
        // runs.
        AppPreferences.putValue(false, "registCarInspectionCertificate")
        val url = if (viewModel.savedStateHandle.get<String>("url") == null) {
            viewModel.commitPageUrl
        } else {
            // The null case was handled just above. The key is not removed, so a recreated view
            // loads the same URL again.
            viewModel.savedStateHandle.get<String>("url")!!
        }
        webView.loadUrl(url)
    }

    override fun onWebViewReady() {
        // A NavHostController is popped through New Relic's NavigationController.popBackStack; any
        // other controller is popped directly.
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

    /** Called by EvveFenDialogFragment when the station search closes: this page's header is set up again. */
    fun onEvveFenDialogDismissed() = setupHeaderContent()
}
