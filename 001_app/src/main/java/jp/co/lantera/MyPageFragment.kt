package jp.co.lantera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonFragment
import jp.co.lantera.common.ShapingUrlParam
import jp.co.lantera.customView.NavigationHeader
import unnamed.ENVIRONMENT

class MyPageFragment : CommonFragment() {
    var webViewFragment: WebViewFragment? = null
    var navigationHeader: NavigationHeader? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Hands showPage to CommonFragment's receiver under code 4, so each such trigger reloads
        // the starting my-page URL instead of rebuilding the fragment.
        setReceiver(4) { showPage() }
        return inflater.inflate(R.layout.fragment_mypage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigationHeader = view.findViewById(R.id.navigationHeader)
        navigationHeader?.backButtonVisible(true)
        navigationHeader?.configVisible(true)
        navigationHeader?.setConfigButtonAction {
            showSupportPage()
        }
        // Back tries three fallbacks in order. A pending backUrl is loaded once and then cleared,
        // so the next tap falls through. Otherwise a set firstUrl is reloaded, and only when
        // neither exists does the WebView step back in its own history.
        navigationHeader?.setBackButtonAction {
            val fragmentManager: FragmentManager? = parentFragment?.childFragmentManager
            fragmentManager?.backStackEntryCount
            if (webViewFragment?.backUrl != null) {
                webViewFragment?.loadURL(webViewFragment?.backUrl!!)
                webViewFragment?.backUrl = null
            } else if (webViewFragment?.firstUrl != null) {
                webViewFragment?.reloadFirstURL()
            } else {
                webViewFragment?.webView?.goBack()
            }
        }

        setWebViewFragment(getCertificationPageUrl("FooterMyPage"))
    }

    /**
     * Each ShapingUrlParam step is fed the previous step's output: TSID first, then the popinfo
     * ID, then a one-time token, with the versioning parameters appended last.
     */
    private fun getCarInspectionCertificateUrl(): String {
        val url = ENVIRONMENT.getWebviewDomein() + "/optionCarQr?"
        val shaping = context?.let { ShapingUrlParam(it) }
        val tsidUrl = shaping?.addTSIDforURL(url).toString()
        val popinfoUrl = shaping?.addPopinfoIDforURL(tsidUrl).toString()
        val token = shaping?.addOneTimeTokenforURL(popinfoUrl).toString()
        return token + AppInfomation.versioningParams()
    }

    private fun showPage(){
        AnalyticsManager.sendScreen(activity, "MYPAGE_MARK2")
        webViewFragment?.loadURL(getCertificationPageUrl("FooterMyPage"))
    }

    /**
     * Adds rather than replaces in the parent's root_frame and records the change on the back
     * stack, so popping returns here. The pushed fragment's callback runs showPage to reload this
     * page.
     */
    private fun showDeeplinkPage() {
        val fragmentManager: FragmentManager? = parentFragment?.childFragmentManager
        val transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
        transaction?.add(R.id.root_frame, WebViewFragment.getInspectionCertificateFragment(url = getCarInspectionCertificateUrl(), title = CAR_INSPECTION_CERTIFICATE_HEADER_NAME) {
            showPage()
        })
        transaction?.addToBackStack(null)
        transaction?.commit()
    }

    /**
     * Branches are checked top to bottom, so a URL containing both BCL0205 and BCL1901 takes the
     * first branch and hides the config button. A URL matching none hides both buttons. The title
     * changes only when getHeaderName returns a non-empty name; otherwise the old title stays.
     */
    private fun setUpHeader(url: String?) {
        url?.let {
            if (getHeaderName(url) != "") navigationHeader?.setTitle(getHeaderName(url))
            when {
                url.contains("BCL0205") || url.contains("BCL0206") -> {
                    navigationHeader?.backButtonVisible(true)
                    navigationHeader?.configVisible(false)
                }
                url.contains("BCL1901") || url.contains("BCL1902") -> {
                    navigationHeader?.backButtonVisible(true)
                    navigationHeader?.configVisible(true)
                }
                else -> {
                    navigationHeader?.backButtonVisible(false)
                    navigationHeader?.configVisible(false)
                }
            }
        }
    }

    /**
     * Both callbacks run setUpHeader, so the header follows requests and finished loads alike. The
     * deep-link check runs only on requests, and the registration flag is set before the page is
     * pushed.
     */
    private fun setWebViewFragment(url: String) {
        webViewFragment = WebViewFragment.getMyPageFragment(url = url, urlRequested = {
            setUpHeader(it)

            if (it.contains("carlifesquare://") && AppInfomation.isCarInspectionCertificateDeeplink() ) {
                AppInfomation.registCarInspectionCertificate = true
                showDeeplinkPage()
            }
        }, pageFinished = ::setUpHeader)
        val fragmentManager: FragmentManager = childFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Replaces whatever is in R.id.content of this fragment's own child manager.
        transaction.replace(R.id.content, webViewFragment!!).commit()
    }

    companion object {
        const val TEST_PAGE_ID = "deeplinkTest"
        const val CAR_INSPECTION_CERTIFICATE_HEADER_NAME = "車検証情報の登録・確認"
    }
}
