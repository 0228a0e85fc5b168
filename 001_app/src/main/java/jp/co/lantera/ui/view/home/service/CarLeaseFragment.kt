/*
 * Loads a lease page into the inherited WebView and bridges two JavaScript calls back to coroutine
 * actions. loadContent chooses between the view model's top and web URLs. It uses a one-shot deep
 * link kept in saved state and whether the user has a lease. Both bridge methods launch their
 * action in the view lifecycle's scope, so the work runs on the main thread and stops with the
 * view.
 */
package jp.co.lantera.ui.view.home.service

import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.CarLeaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import serviceweb.LeaseTakeOverAction
import serviceweb.PromotionLeaseAction
import serviceweb.SpacerViewHolder

class CarLeaseFragment : SpacerViewHolder() {

    override val viewModel: CarLeaseViewModel
            by viewModels()

    override fun navigateBack() {
        findNavController().popBackStack()
    }

    override fun loadContent() {
        var url: String
        // The deep link is removed on both branches below, so a later loadContent, such as a
        // reload, falls back to the lease check. For example, "page=0" gives leaseTopUrl once; any
        // other value gives the same choice as no deep link.
        val deepLink: String? = viewModel.savedState.get<String?>("deepLink")
        if (deepLink != null) {
            if (viewModel.savedState.get<String?>("deepLink")!!.contains("page=0")) {
                viewModel.savedState.remove<String?>("deepLink")
                url = viewModel.leaseTopUrl
            } else {
                // ここにきた場合にはDeepLinkのURLは利用しない
                viewModel.savedState.remove<String?>("deepLink")
                url = if (viewModel.hasMyCarLease()) viewModel.leaseWebUrl else viewModel.leaseTopUrl
            }
        } else {
            url = if (viewModel.hasMyCarLease()) viewModel.leaseWebUrl else viewModel.leaseTopUrl
        }
        // Request headers come from the view model here, not from appHeaders as on the other web
        // screens.
        webView.loadUrl(url, viewModel.leaseWebHeader())
    }

    /**
     * @exception JSONException
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    override fun takeOverTransition(info: String) {
        Log.v(this::class.java.name, "takeOverTransition info:$info called")
        // Throws JSONException when info is not JSON or has no string "url", and nothing is
        // launched.
        val jsonObject = JSONObject(info)
        val takeOverUrl = jsonObject.getString("url")
        viewLifecycleOwner.lifecycleScope.launch(block = LeaseTakeOverAction(this, takeOverUrl))
    }

    @JavascriptInterface
    override fun promotionLease() {
        Log.v(this::class.java.name, "promotionLease")
        viewLifecycleOwner.lifecycleScope.launch(block = PromotionLeaseAction(this))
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
