/*
 * Hosts the my-page web view, sets up the shared activity toolbar for it, and answers calls made
 * from the page's JavaScript. loadInitialUrl opens a card-registration page when the saved state
 * holds a matching deep link, and otherwise the footer my-page URL, with appHeaders in both cases.
 * Each JavaScript callback logs its name, then launches a MyPageActions step on the view lifecycle
 * scope, so the fragment's view must exist when the page calls it.
 */
package jp.co.lantera.ui.view

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.callbacks2.MyPageFragmentBase
import app.ui.binding.IncludeToolbarBinding
import app.engagement.AppPreferences
import app.webview.BaseWebFragment.Companion.appHeaders
import weburl.pageUrl
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.MyPageViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject

@Instrumented
class MyPageFragment : MyPageFragmentBase() {
    /**
     * Fragment-scoped, and its savedStateHandle is where loadInitialUrl looks for the deep link.
     */
    override val viewModel: MyPageViewModel by viewModels()

    override fun setupHeaderContent() {
        // The toolbar is in the activity layout, not this fragment's view, so it is bound through
        // requireActivity(). Only the root, title and content stay visible.
        val toolbar = requireActivity().findViewById<View>(R.id.mainView)
        val toolbarBinding = IncludeToolbarBinding.bind(toolbar)
        toolbarBinding.toolbarRoot.visibility = View.VISIBLE
        toolbarBinding.titleView.visibility = View.VISIBLE
        toolbarBinding.contentLayout.visibility = View.VISIBLE
        toolbarBinding.backIcon.visibility = View.GONE
        toolbarBinding.menuIcon.visibility = View.GONE
        toolbarBinding.homeLayout.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.refreshAccess()
        viewModel.myPageStateLive.observe(viewLifecycleOwner, Observer { state ->
        })
    }

    override fun loadInitialUrl() {
        val deepLink = viewModel.savedStateHandle.get<String>("deepLink")
        if (deepLink != null && deepLink.startsWith("exampleapp://thecardregistration")) {
            webView.loadUrl(viewModel.buildUrl("BCL0201.aspx", "mypagemark2"), appHeaders())
            // The link is removed after use, so a later call falls back to the footer page instead
            // of opening registration again.
            viewModel.savedStateHandle.remove<String>("deepLink")
        } else {
            webView.loadUrl(pageUrl("FooterMyPage"), appHeaders())
        }
    }

    /**
     * WebView runs bridge methods on a background thread, so each one hands its UI work to
     * lifecycleScope, whose coroutines run on the main thread.
     */
    @JavascriptInterface
    override fun deleteAccount(type: String) {
        LogInstrumentation.v(MyPageFragment::class.java.name, "deleteAccount called type:$type")
        // Only the exact string "0" deletes; any other value, including an empty one, opens the
        // home screen.
        if (type == "0") {
            viewModel.clearBestSs()
            val toolbar = requireActivity().findViewById<View>(R.id.mainView)
            val toolbarBinding = IncludeToolbarBinding.bind(toolbar)
            viewLifecycleOwner.lifecycleScope.launch {
                MyPageActions.deleteAccount(toolbarBinding)
            }
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                MyPageActions.openHomeScreen(webView, this@MyPageFragment)
            }
        }
    }

    @JavascriptInterface
    override fun promotionLease() {
        LogInstrumentation.v(MyPageFragment::class.java.name, "promotionLease")
        val tsid = AppPreferences.tsid
        val popinfoid = AppPreferences.popinfoId
        val otoken = AppPreferences.otoken
        val device = AppPreferences.buildCrashReportParams()
        // Values are inserted unencoded, and a null preference becomes the text "null". The device
        // parameters are appended with no separator added here.
        val promotionLease = "https://cdn.service.example/v3/leasetop?tsid=$tsid&popinfoid=$popinfoid&otoken=$otoken$device"
        viewLifecycleOwner.lifecycleScope.launch {
            MyPageActions.openPromotionLease(this@MyPageFragment, promotionLease)
        }
    }

    @JavascriptInterface
    override fun mailaddresshandover() {
        LogInstrumentation.v(MyPageFragment::class.java.name, "mailaddresshandover called")
        viewLifecycleOwner.lifecycleScope.launch {
            MyPageActions.showMailHandoverDialog(webView, this@MyPageFragment)
        }
    }

    @JavascriptInterface
    override fun carinspectioncertificate() {
        LogInstrumentation.v(MyPageFragment::class.java.name, "carinspectioncertificate called")
        viewLifecycleOwner.lifecycleScope.launch {
            MyPageActions.editMyCarInspectionMyCar(this@MyPageFragment)
        }
    }

    @JavascriptInterface
    override fun takeOverTransition(info: String) {
        LogInstrumentation.v(MyPageFragment::class.java.name, "takeOverTransition called info:$info")
        try {
            // JSONObject throws on malformed text or a missing "url".
            // {"url":"a","return_flag":false} still navigates, because the flag's value is never
            // read.
            val json = JSONObject(info)
            val url = json.getString("url")
            // Fails the transition when the flag is missing
            json.getBoolean("return_flag")
            viewLifecycleOwner.lifecycleScope.launch {
                MyPageActions.takeOverTransition(this@MyPageFragment, url)
            }
        } catch (e: Exception) {
            // Every failure ends here: the stack trace is printed and no transition starts.
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    override fun deleteregistration() {
        LogInstrumentation.v(MyPageFragment::class.java.name, "deleteregistration called")
        viewLifecycleOwner.lifecycleScope.launch {
            MyPageActions.deleteConfirmationDialog(webView, this@MyPageFragment)
        }
    }

    @JavascriptInterface
    override fun addss() {
        LogInstrumentation.v(MyPageFragment::class.java.name, "addss called")
        viewLifecycleOwner.lifecycleScope.launch {
            MyPageActions.addSsScreen(this@MyPageFragment)
        }
    }
}
