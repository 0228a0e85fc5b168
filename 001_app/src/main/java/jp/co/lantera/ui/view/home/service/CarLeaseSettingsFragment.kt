/*
 * Shows a lease settings web page in the inherited WebView, using a URL built from stored session
 * values and app headers. It also shows the toolbar with its back icon.
 */
package jp.co.lantera.ui.view.home.service

import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.ui.binding.IncludeToolbarBinding
import app.engagement.AppPreferences
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import serviceweb.DialogHost
import app.webview.BaseWebFragment.Companion.appHeaders

class CarLeaseSettingsFragment : DialogHost() {

    override val viewModel: BaseViewModel
            by viewModels()

    override fun navigateBack() {
        findNavController().popBackStack()
    }

    /**
     * Fixed at construction, so it reflects the tsid and otoken stored when this fragment instance
     * was created.
     */
    val settingsUrl = "https://cls.member-portal.example/web/BCL1911.aspx?tsid=${AppPreferences.tsid}&ot=${AppPreferences.otoken}&frm=top"

    override fun loadContent() {
        webView.loadUrl(settingsUrl, appHeaders())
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
