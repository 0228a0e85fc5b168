/*
 * Shows a screen with two choices that each pick a web page URL and title, then finishes; the page
 * is opened only when the activity is destroyed. Clicking a button stores nextUrl and title and
 * calls finish(), and onDestroy then reads them. onDestroy switches the main activity to tab 0 and
 * pushes a WebViewFragment for that URL onto the RootFragment there. The second button first calls
 * confirmTakeOver, which queries the inspection API and goes ahead only when the server reports
 * zero inspections.
 */
package jp.co.lantera

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.InspectionAPIConfig
import jp.co.lantera.API.Response.InspectionAPIResponse
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.AvoidTakeOverDialogFragment
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.customView.NavigationHeader
import unnamed.ENVIRONMENT

class RegistSelectActivity : CommonActivity() {

    private lateinit var registerButton: Button
    private lateinit var registeredButton: Button
    /**
     * Set only by the button handlers just before finish() and read in onDestroy; while it is
     * null, no page is opened.
     */
    var nextUrl: String? = null
    var title: String? = null
    /**
     * Captured in onCreate from AppInfomation so that onDestroy can still reach the tabs after
     * this activity has finished.
     */
    private var mainActivity: MainActivity? = null
    companion object {
        const val REGIST_MAIL_URL = "BCL0204.aspx"
        const val HIKITSUGI_URL = "BCL0203.aspx"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_regist_select)
        val header = findViewById<NavigationHeader>(R.id.navigationHeader)
        header.visibility = View.VISIBLE
        header.setTitle("")
        header.setBackButtonAction {
            // Clearing nextUrl makes onDestroy skip opening a page when the user goes back.
            this.nextUrl = null
            finish()
        }
        registerButton = findViewById(R.id.registerButton)
        registerButton.setOnClickListener { _ ->
            AnalyticsManager.sendEvent(
                "CarWashButton",
                mapOf("MOVED_MAILADDRESS" to "TAP")
            )
            // Example: with frm "carwash" the URL is domain +
            // "/BCL0204.aspx?tsid=<tsid>&ot=<token>&frm=carwash".
            this.nextUrl = ENVIRONMENT.getTheCardDomain() + "/" + REGIST_MAIL_URL + getUrlParameter("carwash")
            this.title = "メールアドレス登録"
            finish()
        }
        registeredButton = findViewById(R.id.registeredButton)
        registeredButton.setOnClickListener { _ ->
            confirmTakeOver { result ->
                if (result) {
                    AnalyticsManager.sendEvent(
                        "CarWashButton",
                        mapOf("MOVED_HIKITSUGI" to "TAP")
                    )
                    // No frm argument is passed, so the query string ends after the ot value.
                    this.nextUrl = ENVIRONMENT.getTheCardDomain() + "/" + HIKITSUGI_URL + getUrlParameter()
                    this.title = "情報引き継ぎ"
                    finish()
                } else {
                    val aTODialog = AvoidTakeOverDialogFragment()
                    aTODialog.show(supportFragmentManager, "")
                }
            }
        }
        this.mainActivity = AppInfomation.mainActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // When a page was chosen, open it in the first tab after switching to it
        if (this.nextUrl != null) {
            val mainActivity = this.mainActivity
            if (mainActivity != null) {
                mainActivity.selectTab(0) {
                    // Only a RootFragment in tab 0 gets the page; any other fragment type leaves
                    // the tab unchanged.
                    when(val rootFragment = mainActivity.viewPager.currentFragment(0)) {
                        is RootFragment -> {
                            // The transaction is posted to the main looper 500 ms after the tab
                            // switch instead of running directly in the selectTab callback.
                            Handler(Looper.getMainLooper()).postDelayed({
                                val transaction = rootFragment.childFragmentManager.beginTransaction()
                                // The !! holds because nextUrl was checked for null above. Both
                                // callbacks set AppInfomation.isRegistSelectBack to true.
                                val webViewFragment = WebViewFragment.getRegistSelectFragment(nextUrl!!, true, this.title, false,
                                    {
                                        AppInfomation.isRegistSelectBack = true
                                    },
                                    {
                                        AppInfomation.isRegistSelectBack = true
                                    })
                                transaction.replace(R.id.root_frame, webViewFragment)
                                // Adding to the back stack lets a back press return to the
                                // fragment the tab showed before.
                                transaction.addToBackStack(null)
                                transaction.commit()
                            }, 500)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        AnalyticsManager.sendScreen(this, "TOUROKU_SENTAKU")
    }

    /**
     * Builds the query string, for example frm "carwash" gives
     * "?tsid=<tsid>&ot=<token>&frm=carwash", and null omits the frm part.
     */
    private fun getUrlParameter(frm: String? = null): String {
        val param = if (frm != null) "&frm=$frm" else ""
        return "?tsid=" + AppInfomation.tsid + "&ot=" + AppInfomation.oneTimeToken + param
    }

    // Reports true when the server returns no inspections
    fun confirmTakeOver(completion: (result: Boolean) -> Unit) {
        APIAccess.Access(InspectionAPIConfig()) { result ->
            result.onSuccess {
                val res = it as InspectionAPIResponse
                completion(res.inspectionCount == 0)
            }
            result.onFailure {
                // On a 503 the error is only shown. Any other failure increments retryCount and
                // re-runs the request from the error handler's callback, passing its result on to
                // the same completion.
                if (AppInfomation.error == 503) {
                    this@RegistSelectActivity.defaultAPIError(it) { _, _ -> }
                } else {
                    AppInfomation.retryCount+=1
                    this@RegistSelectActivity.defaultAPIError(it) { _, _ ->
                        confirmTakeOver {
                            completion(it)
                        }
                    }
                }
            }
        }
    }
}
