/*
 * Shows a web-based settings page in the inherited WebView, using a URL that carries the stored
 * session values. A JavaScript bridge method receives a JSON message from the page, takes its
 * "url" field and hands it to TakeOverAction. That action runs in a coroutine tied to the view's
 * lifecycle.
 */
package jp.co.lantera.ui.view.home

import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ui.binding.IncludeToolbarBinding
import app.engagement.AppPreferences
import homeweb.SettingsWebFragment
import homeweb.TakeOverAction
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import app.webview.BaseWebFragment.Companion.appHeaders

class SSPaySettingsFragment : SettingsWebFragment() {

    override val viewModel: BaseViewModel
            by viewModels()

    override fun navigateBack() {
        findNavController().popBackStack()
    }

    /**
     * Evaluated once, when the fragment is constructed, so later changes to AppPreferences reach
     * the URL only in a new fragment instance.
     */
    val settingsUrl = "https://cls.member-portal.example/web/BCL1604.aspx?tsid=${AppPreferences.tsid}&ot=${AppPreferences.otoken}&frm=top"

    override fun loadContent() {
        webView.loadUrl(settingsUrl, appHeaders())
    }

    /**
     * @exception JSONException
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    override fun takeOverTransition(info: String) {
        // Methods exposed to JavaScript run on a WebView background thread. Launching in
        // lifecycleScope moves the work onto the main thread and cancels it when the view is
        // destroyed.
        Log.v(this::class.java.name, "takeOverTransition info:$info called")
        val jsonObject = JSONObject(info)
        // getString throws JSONException if "url" is absent, so a message like {"path":"x"} never
        // reaches the launch.
        val takeOverUrl = jsonObject.getString("url")
        viewLifecycleOwner.lifecycleScope.launch(block = TakeOverAction(this, takeOverUrl))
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
