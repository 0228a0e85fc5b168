/*
 * Shows a terms page in the inherited WebView, using a URL built from stored session values, with
 * the shared toolbar set up for it.
 */
package jp.co.lantera.ui.view.home

import android.view.View
import androidx.fragment.app.viewModels
import app.ui.binding.IncludeToolbarBinding
import app.engagement.AppPreferences
import homeweb.TermsWebFragment
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import app.webview.BaseWebFragment.Companion.appHeaders

class TermsObUseFragment : TermsWebFragment() {

    override val viewModel: BaseViewModel
            by viewModels()

    /**
     * Built once at construction, so it keeps whatever tsid and otoken were stored at that moment.
     */
    val termsUrl = "https://cls.member-portal.example/web/BCL1601.aspx?tsid=${AppPreferences.tsid}&ot=${AppPreferences.otoken}&frm=top"

    override fun loadContent() {
        webView.loadUrl(termsUrl, appHeaders())
    }

    override fun showHeader() {
        val inBinding = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.header_layout))
        inBinding.titleText.visibility = View.VISIBLE
        inBinding.menuLayout.visibility = View.VISIBLE
        // INVISIBLE rather than GONE hides the back icon but keeps its space, so the rest of the
        // toolbar does not shift.
        inBinding.backIcon.visibility = View.INVISIBLE
        inBinding.closeIcon.visibility = View.GONE
        inBinding.closeLayout.visibility = View.GONE
    }

}
