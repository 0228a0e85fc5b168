/*
 * Hosts the car wash web page in the shared web view and answers its script bridge calls. Each
 * @JavascriptInterface override launches its work in the view's lifecycle coroutine scope before
 * it touches the web view or preferences. The benefit-dialog flag lives in default
 * SharedPreferences under InitialBenefitsShowFlagKey: one bridge call writes it and the other
 * reads it back into a page callback. loadInitialUrl chooses the start URL from an optional
 * one-shot deep link, and onWebViewReady trims the back stack down to the footer destination.
 */
package jp.co.lantera.ui.view.home.service

import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R
import jp.co.lantera.common.InitialBenefitsShowFlagKey
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.CarWashViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.home.base.CarWashFragmentBase

@Instrumented
class CarWashFragment : CarWashFragmentBase() {

    private val viewModel: CarWashViewModel by viewModels()

    @JavascriptInterface
    override fun getCarwashInitialBenefitDialogDoNotShow() {
        LogInstrumentation.v(CarWashFragment::class.java.name, "getCarwashInitialBenefitDialogDoNotShow called")
        // Bridge calls arrive on a WebView background thread. Launching in the view lifecycle
        // scope runs the preference read and evaluateJavascript on the main thread, and the work
        // is dropped if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch { markInitialBenefitDialogDoNotShow() }
    }

    @JavascriptInterface
    override fun setCarwashInitialBenefitDialogDoNotShow(isChecked: Boolean) {
        LogInstrumentation.v(CarWashFragment::class.java.name, "setCarwashInitialBenefitDialogDoNotShow isChecked:" + isChecked + " called")
        viewLifecycleOwner.lifecycleScope.launch { setInitialBenefitDialogDoNotShow(isChecked) }
    }

    @JavascriptInterface
    override fun takeOverTransition(info: String) {
        LogInstrumentation.v(CarWashFragment::class.java.name, "takeOverTransition info:" + info + " called")
        // getString throws a JSONException when info is not a JSON object or has no "url" key, so
        // the page must send a payload such as {"url": "/path"}.
        val url = JSONObject(info).getString("url")
        viewLifecycleOwner.lifecycleScope.launch { openTakeOverPage(this@CarWashFragment, url) }
    }

    override fun viewModel(): BaseViewModel = viewModel

    /**
     * 洗車の初回特典のダイアログを「今後表示しない」にしたか（動いているアプリと同じ設定）をページの関数に返す。
     */
    suspend fun markInitialBenefitDialogDoNotShow() {
        // Returns false when the key has never been written, so a fresh install reports false to
        // the page.
        val doNotShow = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getBoolean(InitialBenefitsShowFlagKey, false)
        // Kotlin renders the Boolean as true or false, which is a valid script literal, for
        // example getCarwashInitialBenefitDialogDoNotShowCallback(true).
        webView.evaluateJavascript("getCarwashInitialBenefitDialogDoNotShowCallback($doNotShow)", null)
    }

    // 洗車の初回特典のダイアログを「今後表示しない」にするかを保存する
    suspend fun setInitialBenefitDialogDoNotShow(isChecked: Boolean) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // later markInitialBenefitDialogDoNotShow already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .putBoolean(InitialBenefitsShowFlagKey, isChecked).apply()
    }

    override fun loadInitialUrl() {
        val url = if (viewModel.savedStateHandle.get<String>("deepLink") == null) {
            viewModel.buildTopUrl()
        } else {
            val deepLink = viewModel.savedStateHandle.get<String>("deepLink")
            // Any deep link other than the car wash service itself opens the charge page.
            if (deepLink == "carlifesquare://carwashservice") {
                // Removing the key makes the deep link one-shot. A later loadInitialUrl on the
                // same saved state, such as after the view is recreated, falls back to the plain
                // top URL.
                viewModel.savedStateHandle.remove<String>("deepLink")
                viewModel.buildTopUrl()
            } else {
                viewModel.savedStateHandle.remove<String>("deepLink")
                viewModel.buildTopUrl() + "&go_to_charge=1 "
            }
        }
        webView.loadUrl(url)
    }

    override fun onWebViewReady() {
        // Because inclusive is false, this pops every entry above nav_footer and keeps nav_footer
        // itself.
        findNavController().popBackStack(R.id.nav_footer, false)
    }

    override fun setupHeaderContent() {
        // Binds the toolbar included in the activity layout, not in this fragment's view.
        // logoImage is left as it is here.
        val header = IncludeToolbarBinding.bind(requireActivity().findViewById<View>(R.id.include_toolbar))
        header.titleText.visibility = View.VISIBLE
        header.titleLayout.visibility = View.VISIBLE
        header.homeButton.visibility = View.GONE
        header.menuLayout.visibility = View.GONE
    }
}
