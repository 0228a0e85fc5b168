/*
 * Shows the purchase-history page in a child web view under the third tab. setReceiver(3) reloads
 * that page and sends a screen event whenever the tab is selected. Both web view callbacks pass
 * each URL to setUpHeader, which sets the header title and button visibility from the URL.
 */
package jp.co.lantera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.CommonFragment
import jp.co.lantera.customView.NavigationHeader

class HistoryFragment : CommonFragment() {

    /**
     * Nullable, so the receiver and web callbacks do nothing if they fire before onViewCreated
     * assigns these.
     */
    var navigationHeader: NavigationHeader? = null
    var webViewFragment: WebViewFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // ページ3が選択されたときに表示を更新する
        setReceiver(3) {
            showPage()
        }

        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigationHeader = view.findViewById(R.id.navigationHeader)
        // Initial state only; setUpHeader overrides it once pages load.
        navigationHeader?.backButtonVisible(true)
        navigationHeader?.configVisible(true)
        navigationHeader?.setConfigButtonAction {
            showSupportPage()
        }

        navigationHeader?.setBackButtonAction {
            // Back steps through the web view's own history rather than the fragment back stack.
            webViewFragment?.webView?.goBack()
        }

        setWebViewFragment(getCertificationPageUrl("FooterPurchase"))
    }
    private fun showPage() {
        AnalyticsManager.sendScreen(activity, "MYPAGE_KYUYURIREKI")
        // Each tab selection returns to the FooterPurchase start page and discards in-page
        // navigation.
        webViewFragment?.loadURL(getCertificationPageUrl("FooterPurchase"))
    }

    // AndroidのNativeパラメータの変更
    private fun setUpHeader(url: String?) {
        if (url == null) return
        // An empty header name keeps the previous title.
        if (getHeaderName(url) != "") {
            navigationHeader?.setTitle(getHeaderName(url))
        }

        // A URL containing BCL0205.aspx shows back only, BCL1901 or BCL1903 shows both buttons,
        // and any other URL hides both.
        if (url.contains("BCL0205.aspx")) {
            navigationHeader?.backButtonVisible(true)
            navigationHeader?.configVisible(false)
        } else if (url.contains("BCL1901.aspx") || url.contains("BCL1903.aspx")) {
            navigationHeader?.backButtonVisible(true)
            navigationHeader?.configVisible(true)
        } else {
            navigationHeader?.backButtonVisible(false)
            navigationHeader?.configVisible(false)
        }
    }

    private fun setWebViewFragment(url: String) {
        webViewFragment = WebViewFragment.getMyPageFragment(url, null,
                { loadUrl ->
                    setUpHeader(loadUrl)
                }, { showUrl ->
            setUpHeader(showUrl)
        })
        childFragmentManager.beginTransaction()
                .replace(R.id.content, webViewFragment!!)
                .commit()
    }
}
