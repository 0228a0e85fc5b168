/*
 * Hosts the first-startup data setup web page inside the WebView that `DataSetupBaseWebFragment`
 * provides. loadWebPage opens a fixed URL built from the stored `tsid` and `otoken` and sends the
 * app headers with it. showHeader sets up the shared toolbar, and navigateBack pops the navigation
 * back stack. The page calls back into the fragment through two JavaScript interface methods,
 * which move onto the view lifecycle scope before they act.
 */
package jp.co.lantera.ui.view.firstStartUp

import app.ui.binding.IncludeToolbarBinding
import app.engagement.AppPreferences
import app.startup.DataSetupBaseWebFragment
import app.webview.BaseWebFragment.Companion.appHeaders
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import androidx.navigation.fragment.NavHostFragment
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import kotlinx.coroutines.launch
import androidx.navigation.NavHostController
import org.json.JSONException
import org.json.JSONObject

/**
 * 初回起動時のデータ設定画面（Webページ）
 */

@Instrumented
class DataSetupFragment : DataSetupBaseWebFragment() {

    override fun viewModel(): BaseViewModel {
        return viewModel
    }

    /**
     * `url` is a property set when the fragment is constructed, so the `tsid` and `otoken` it
     * holds are the ones read at construction time, not at each load.
     */
    override fun loadWebPage() {
        val webView = this.webView
        val params = appHeaders()
        webView.loadUrl(url, params)
    }

    override fun showHeader() {
        val view = requireActivity().findViewById<View>(R.id.owner_container)
        val toolbar = IncludeToolbarBinding.bind(view)
        val titleLayout = toolbar.titleText as TextView
        titleLayout.visibility = 0
        (toolbar.primaryIcon as ImageView).visibility = 0
        (toolbar.secondaryIcon as ImageView).visibility = 8
        (toolbar.primaryMenu as LinearLayout).visibility = 8
        (toolbar.secondaryMenu as LinearLayout).visibility = 8
    }

    override fun navigateBack() {

        // A `NavHostController` is popped through New Relic's `NavigationController` wrapper. Any
        // other controller is popped directly, and both paths pop the same back stack.
        val containerView = NavHostFragment.findNavController(this@DataSetupFragment)
        if (containerView is NavHostController) {
            NavigationController.popBackStack(containerView)
        } else {
            containerView.popBackStack()
        }
    }


    @JavascriptInterface
    override fun firstflow() {
        LogInstrumentation.v(javaClass.name, "firstflow called")

        // WebView calls JavaScript interface methods on a background thread. The view lifecycle
        // scope runs the work on the main thread and drops it if the view is already gone.
        viewLifecycleOwner.lifecycleScope.launch {
            webUrlHome()
        }

    }

    @JavascriptInterface
    @Throws(JSONException::class)
    override fun takeOverTransition(info: String) {
        LogInstrumentation.v(javaClass.name, "takeOverTransition info:$info called")
        // A malformed string, or one without a "url" key, throws JSONException out of this method
        // before anything is launched.
        val jsonObject = JSONObject(info)
        val url = jsonObject.getString("url")

        viewLifecycleOwner.lifecycleScope.launch {
            loadUrl(url, false)
        }
    }


    private val viewModel: BaseViewModel by viewModels()

    /**
     * Values are put in as they are, with no URL encoding. For example, `tsid` "a" and `otoken`
     * "b" give `?tsid=a&ot=b&frm=first`.
     */
    private val url = """https://members.service.example/web/BCL0203.aspx?tsid=${AppPreferences.tsid}&ot=${AppPreferences.otoken}&frm=first"""

}
