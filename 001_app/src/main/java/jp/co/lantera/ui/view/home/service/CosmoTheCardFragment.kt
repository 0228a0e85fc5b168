/*
 * Picks the card page from an optional deep link and the card status, then loads it with the app
 * headers. Deep links are matched in order: the opass prefix, then the house prefix, then a page=0
 * substring. A match or a fallthrough removes the link, so each link is used once. With no deep
 * link, or with an unmatched one, a valid card status opens the card top page and any other status
 * opens the card spec selection page.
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
import jp.co.lantera.ui.viewmodel.TheCardViewModel
import app.home.base.CosmoTheCardFragmentBase
import app.engagement.EventTracker
import app.webview.BaseWebFragment
import weburl.UrlBuilder

@Instrumented
class CosmoTheCardFragment : CosmoTheCardFragmentBase() {

    private val viewModel: TheCardViewModel by viewModels()

    override fun viewModel(): BaseViewModel = viewModel

    override fun loadInitialUrl() {
        val uri = viewModel.savedStateHandle.get<String>("deepLink")
        val navUrl: String
        if (uri == null) {
            // When there is no deep link, this tap event is sent on every load, whatever the card
            // status.
            EventTracker.sendEvent("CardSettingButton", mapOf("MOVED_CARDSETTING" to "TAP"))
            navUrl = if (viewModel.isCardStatusValid()) {
                UrlBuilder.buildTheCardUrl("BCL0210.aspx", "top")
            } else {
                UrlBuilder.buildCardSpecUrl("v3/cardspecSelect")
            }
        } else if (uri.startsWith("carlifesquare://opass")) {
            viewModel.savedStateHandle.remove<String>("deepLink")
            navUrl = UrlBuilder.buildCardSpecUrl("v3/cardspecOpus")
        } else if (uri.startsWith("carlifesquare://house")) {
            viewModel.savedStateHandle.remove<String>("deepLink")
            navUrl = UrlBuilder.buildCardSpecUrl("v3/cardspecHouse")
        } else if (uri.contains("page=0")) {
            viewModel.savedStateHandle.remove<String>("deepLink")
            navUrl = UrlBuilder.buildCardSpecUrl("v3/cardspecSelect")
        } else {
            viewModel.savedStateHandle.remove<String>("deepLink")
            navUrl = if (viewModel.isCardStatusValid()) {
                UrlBuilder.buildTheCardUrl("BCL0210.aspx", "top")
            } else {
                UrlBuilder.buildCardSpecUrl("v3/cardspecSelect")
            }
            // Unlike the branch without a deep link, this sends the event only for a valid card
            // status.
            if (viewModel.isCardStatusValid()) {
                EventTracker.sendEvent("CardSettingButton", mapOf("MOVED_CARDSETTING" to "TAP"))
            }
        }
        // appHeaders() are sent as extra request headers on this first load only.
        webView.loadUrl(navUrl, BaseWebFragment.appHeaders())
    }

    override fun onWebViewReady() {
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
