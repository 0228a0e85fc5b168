/*
 * Shows car-care web pages inside a tab and reacts to tab-selection broadcasts from the main
 * activity. onCreateView registers a local broadcast receiver once per instance, and onDestroy
 * unregisters it. onViewCreated builds the start URL from the current session values, adds a
 * WebViewFragment as a child, and wires the header's back and config buttons. When page 2 is
 * selected, the receiver loads a URL carried in the intent, rebuilds or reloads the tab, and may
 * then switch to the inspection page; any other page blanks the web view. The isExistMypage flag
 * links the config button to the receiver.
 */
package jp.co.lantera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import jp.co.lantera.Home.SettingFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonFragment
import jp.co.lantera.common.OPENURL
import jp.co.lantera.common.mainActivityPageSelectEvent
import jp.co.lantera.common.selectPage
import jp.co.lantera.common.showTsidIsNullDialog
import jp.co.lantera.customView.NavigationHeader
import jp.quavalor.popinfo.sdk.Popinfo

import kotlin.concurrent.thread

import unnamed.ENVIRONMENT

class CarCareFragment : CommonFragment() {

    /**
     * Fixed when the fragment is constructed; onViewCreated appends the session query parameters.
     */
    val firstURL = ENVIRONMENT.getWebviewDomein() + "/carcaretop"
    /**
     * Built on each access, so tsid and the one-time token are those present at that moment.
     */
    val inspectionURL: String get() = ENVIRONMENT.getWebviewDomein() + "/inspectiontop?tsid=" + AppInfomation.tsid +  "&popinfoid=" + Popinfo.getPopinfoId(MainApplication.shared.applicationContext) + "&otoken=" + AppInfomation.oneTimeToken + AppInfomation.versioningParams()
    lateinit var navigationHeader: NavigationHeader
    val optionURL = ENVIRONMENT.getWebviewDomein() + "/optionCarQr"
    lateinit var webViewFragment: WebViewFragment

    /**
     * Stays null if no context was available in onCreateView, and onDestroy then skips
     * unregistering.
     */
    var broadcastManager: LocalBroadcastManager? = null
    var mainActivityTabSelectReceiver: BroadcastReceiver? = null
    /**
     * Set when the settings page is pushed over this tab, so the next page-2 selection without a
     * URL rebuilds this fragment instead of reloading it.
     */
    var isExistMypage = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Guard so a view re-created on the same instance, for example after returning from the
        // back stack, does not register a second receiver.
        if (mainActivityTabSelectReceiver == null) {
            mainActivityTabSelectReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    navigationHeader.configVisible(true)

                    // A missing extra yields -1 and a null intent yields null, and both fall into
                    // the else branch.
                    val selectedPage = intent?.getIntExtra(selectPage, -1)
                    // ページ2が選択された場合のみ表示を更新し、それ以外は空白ページにする
                    when(selectedPage) {
                        2 -> {
                            activity?.runOnUiThread {
                                // A URL in the intent wins; only when it is absent does the tab
                                // either rebuild itself or reload its first page.
                                val url = intent?.getStringExtra(OPENURL)
                                url?.let {
                                    webViewFragment.loadURL(it)
                                } ?: run {
                                    if (isExistMypage) {
                                        resetCarCareFragment()
                                    } else {
                                        webViewFragment.reloadFirstURL()
                                    }
                                }

                                // Inspection mode issues a second load of inspectionURL right
                                // after the one above; without a tsid it shows the dialog instead
                                // and keeps the earlier load.
                                if (AppInfomation.loadCarCare == AppInfomation.loadCarCareElement.CarInspection) {
                                    if (AppInfomation.tsid == null) {
                                        activity?.let {
                                            it.showTsidIsNullDialog()
                                        }
                                    } else {
                                        webViewFragment.loadURL(inspectionURL)
                                    }
                                }
                            }
                        } else -> {
                            activity?.runOnUiThread {
                                // Any other page, including -1, blanks the web view, so coming
                                // back to page 2 goes through one of the loads above.
                                webViewFragment.webView.loadUrl("about:blank")
                            }
                        }
                    }
                }
            }

            // Registration is scoped to this app's local broadcasts and filtered on
            // mainActivityPageSelectEvent.
            context?.let {
                broadcastManager = LocalBroadcastManager.getInstance(it)
                broadcastManager?.registerReceiver(mainActivityTabSelectReceiver!!, IntentFilter(
                    mainActivityPageSelectEvent))
            }
        }

        return inflater.inflate(R.layout.fragment_carcare, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigationHeader = view.findViewById(R.id.navigationHeader)


        // 表示するURLを決める
        if (AppInfomation.tsid == null) {
            activity?.let {
                it.showTsidIsNullDialog()
            }
        }
        // When registCarInspectionCertificate is set, the header is retitled and the optionCarQr
        // page is loaded instead of carcaretop.
        val url = if (!AppInfomation.registCarInspectionCertificate) {
            firstURL + "?tsid=" + AppInfomation.tsid + "&popinfoid=" + Popinfo.getPopinfoId(MainApplication.shared.applicationContext) + "&otoken=" + AppInfomation.oneTimeToken + AppInfomation.versioningParams()
        } else {
            navigationHeader.setTitle("車検証情報の登録・確認")
            optionURL + "?tsid=" + AppInfomation.tsid + "&popinfo_id=" + Popinfo.getPopinfoId(MainApplication.shared.applicationContext) + "&otoken=" + AppInfomation.oneTimeToken + AppInfomation.versioningParams()
        }

        // The last callback toggles the config button with the flag passed in.
        webViewFragment = WebViewFragment.getFragment(url ,false ,null, false, {displayBackAction ->
            navigationHeader.configVisible(displayBackAction)
        })
        childFragmentManager
            .beginTransaction()
            .replace(R.id.content, webViewFragment)
            .commit()

        // バックボタン
        navigationHeader.backButtonVisible(false)
        // A stored backUrl is used once and then cleared, so the next tap falls through to the
        // page's JavaScript backAction().
        navigationHeader.setBackButtonAction {
            webViewFragment.backUrl?.let {
                webViewFragment.loadURL(it)
                webViewFragment.backUrl = null
            } ?: run {
                // JavascriptのBackActionを呼び出す
                webViewFragment.webView.evaluateJavascript("backAction()") { result ->
                    println(result)
                }
            }
        }

        // マイページボタン
        navigationHeader.configVisible(true)
        navigationHeader.setConfigButtonAction {
            // With no parent fragment nothing happens, and isExistMypage stays false.
            parentFragment?.childFragmentManager?.beginTransaction()?.let {
                isExistMypage = true

                val params: MutableMap<String, String> = mutableMapOf()
                params["MOVED_MYPAGE"] = "TAP"
                AnalyticsManager.sendEvent("CarcareTop_MypageButton", params)

                // SettingFragment replaces the parent's root_frame and is pushed onto the back
                // stack, so back returns to this tab.
                it.replace(R.id.root_frame, SettingFragment.getInstance())
                it.addToBackStack(null)
                it.commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Assigned here because webViewFragment exists only after onViewCreated; the flag is
        // inverted, so true hides the back button and false shows it.
        webViewFragment.displayBackAction = { displayBackAction ->
            activity?.runOnUiThread {
                navigationHeader.backButtonVisible(!displayBackAction)
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreateView.
        mainActivityTabSelectReceiver?.let {
            broadcastManager?.unregisterReceiver(it)
        }
        super.onDestroy()
    }

    fun resetCarCareFragment() {
        // The replacement is committed on the UI thread, allowing state loss so a commit after
        // state is saved does not throw.
        activity?.runOnUiThread {
            parentFragment?.childFragmentManager?.beginTransaction()?.let {
                // The new instance's onViewCreated rebuilds the start URL from the current tsid
                // and token.
                it.replace(R.id.root_frame, CarCareFragment())
                it.addToBackStack(null)
                it.commitAllowingStateLoss()
            }
        }

        // Cleared at once on the calling thread.
        isExistMypage = false
    }
}
