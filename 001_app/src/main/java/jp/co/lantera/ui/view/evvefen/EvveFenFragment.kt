/*
 * Hosts the station-picking map in the base class's web view and loads the view model's map URL.
 * The page calls MYSSSet through the JavaScript bridge to hand back a chosen station. Search,
 * detail and suggestion results from the view model are routed to one observer class, chosen by
 * index. The toolbar is set up here in onViewCreated, while the base setupHeader hook is left
 * empty.
 */
package jp.co.lantera.ui.view.evvefen

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.viewModels
import app.evvefen.hilt.HiltEvveFenFragmentBase
import app.evvefen.hilt.EvveFenFragmentObserver
import app.home3.EvveFenViewType
import app.ui.binding.IncludeToolbarBinding
import app.webview.FunctionObserver
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.EvveFenViewModel

open class EvveFenFragment : HiltEvveFenFragmentBase() {
    val viewModel: EvveFenViewModel by viewModels()

    final override fun viewModel(): EvveFenViewModel = viewModel

    /**
     * Runs on the web view's bridge thread, not the main thread. It expects comma-separated text
     * with id, name and year; for example, "12,A,2020" gives id "12" and year 2020. Fewer than
     * three parts, or a year that is not a number, throws.
     */
    @JavascriptInterface
    fun MYSSSet(info: String) {
        LogInstrumentation.i(this.javaClass.name, "MYSSSet info:$info")

        //get Id
        val list = info.split(",")
        val stnId = list[0]
        val stnName = list[1]
        val publishedAtYear = Integer.parseInt(list[2])
        // SHAKEN only selects the station; every other type starts a search with the year and id.
        if (viewModel.viewType == EvveFenViewType.SHAKEN) {
            viewModel.selectShakenSS(stnId)
        } else {
            viewModel.startSearch(publishedAtYear, stnId)
        }
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHeaderContent()


        if (viewModel.viewType == EvveFenViewType.SEARCH)
            viewModel.refreshAccess()

        viewModel.searchResults.observe(viewLifecycleOwner, FunctionObserver(4, EvveFenFragmentObserver(this, 0)))
        viewModel.detailResult.observe(viewLifecycleOwner, FunctionObserver(4, EvveFenFragmentObserver(this, 1)))
        viewModel.suggestions.observe(viewLifecycleOwner, FunctionObserver(4, EvveFenFragmentObserver(this, 2)))
    }

    final override fun setupHeader() {
    }

    override fun setupHeaderContent() {
        // For SHAKEN the toolbar is left as the activity has it.
        if (viewModel.viewType == EvveFenViewType.SHAKEN) return

        val toolbarLayout = requireActivity().findViewById<View>(R.id.include_toolbar)
        val toolbarBinding = IncludeToolbarBinding.bind(toolbarLayout)
        //ペイン
        toolbarBinding.headerPane.setVisibility(View.VISIBLE)

        //タイトル
        val pane = toolbarBinding.titleText
        pane.setVisibility(View.VISIBLE)

        if (viewModel.viewType == EvveFenViewType.FIRST) {
            toolbarBinding.msgLayout.setVisibility(View.GONE) // レイアウト非表示
        } else {
            toolbarBinding.msgLayout.setVisibility(View.VISIBLE)
        }

        //左アイコン
        val lBtn = toolbarBinding.backIcon
        lBtn.setVisibility(View.GONE)

        //アイコン
        val FBtn = toolbarBinding.headerIcon
        FBtn.setVisibility(View.GONE)

        val SBtn = toolbarBinding.barLayout
        SBtn.setVisibility(View.GONE)

        pane.setText(getText(R.string.title_ss_sentaku))
    }

    final override fun loadInitialUrl() {
        webView.loadUrl(viewModel.mapUrl)
    }
}
