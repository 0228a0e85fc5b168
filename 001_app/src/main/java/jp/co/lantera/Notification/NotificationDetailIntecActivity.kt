/*
 * Shows one notification's title, shop info, date and body, as plain text or as HTML in a WebView,
 * registers it as read, and sets up a button whose label and target depend on the notification's
 * category and URL. Coupon links, whether tapped inside the HTML or through the button, fetch home
 * data from the API, build a full coupon URL into couponUrl and finish the activity. onDestroy
 * then posts a task that opens that URL in a WebViewFragment on the main activity's home tab.
 * onCreate must read the notification extra before viewCreated uses it, and onResume rechecks user
 * info each time the screen returns.
 */
package jp.co.lantera.Notification

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.HomeAPIConfig
import jp.co.lantera.API.Config.NotificationReadRegistrationConfig
import jp.co.lantera.API.Config.UserInfoAPIConfig
import jp.co.lantera.MainActivity
import jp.co.lantera.MainApplication
import jp.co.lantera.R
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppActivityLifecycleCallbacks
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.dateToString
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.showActivityNotFoundDialog
import jp.co.lantera.common.showTsidIsNullDialog
import jp.co.lantera.common.simpleDialog
import jp.co.lantera.customView.NavigationHeader
import jp.co.lantera.customView.WaitView
import jp.quavalor.popinfo.sdk.Popinfo

class NotificationDetailIntecActivity : CommonActivity() {
    private lateinit var notification : NotificationDetail
    private var waitCount = 0
    private var waitView: WaitView? = null
    // クーポンページのURL (この画面を閉じた後にホームタブに開く)
    private var couponUrl: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "notification" extra is missing or of another type, so every
        // caller must supply a NotificationDetail; this must run before viewCreated, which reads
        // it.
        notification = intent.getSerializableExtra("notification") as NotificationDetail
        setupLayout()
        viewCreated()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the take-over check repeats whenever the user comes back to
        // this screen, not only on first display.
        getUserInfo()
    }

    private fun setupLayout(){
        setContentView(R.layout.activity_notification_detail)
    }

    override fun onDestroy() {
        // couponUrl is set only by a successful coupon flow; leaving by the back button keeps it
        // null, so no tab switch happens. If there is no main activity, the URL is dropped.
        couponUrl?.let { url ->
            val mainActivity = AppInfomation.mainActivity ?: return@let
            // Posting defers the tab switch until after this destroy has returned, using the main
            // activity captured above.
            Handler(mainLooper).post {
                mainActivity.selectTab(MainActivity.HOME_INDEX) {
                    // If the home fragment or its child manager is missing, the safe calls skip
                    // the transaction and nothing is shown; addToBackStack lets back on the home
                    // tab return to what it showed before.
                    mainActivity.viewPager.currentFragment(MainActivity.HOME_INDEX)?.childFragmentManager?.beginTransaction()?.run {
                        replace(R.id.root_frame, WebViewFragment.getFragment(url, true))
                        addToBackStack(null)
                        commit()
                    }
                }
            }
        }
        // Runs on every destroy, whether or not a coupon was opened.
        AppInfomation.mainActivity?.badgeReload()
        super.onDestroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun viewCreated() {
        AnalyticsManager.sendScreen(this,"OSHIRASE_DETAIL")

        var navigation: NavigationHeader = findViewById<NavigationHeader>(R.id.navigationHeader)
        navigation.setBackButtonAction {
            finish()
        }

        var titleView = findViewById<TextView>(R.id.titleView)
        titleView.text = notification!!.title
        var ssView = findViewById<TextView>(R.id.ssView)
        ssView.text = notification!!.info
        var dateView = findViewById<TextView>(R.id.dateView)
        // Formats as four-digit year, two-digit month and day separated by slashes.
        dateView.text = dateToString(notification!!.date,"yyyy/MM/dd")

        // HTMLからの場合
        if(notification!!.isHTML) {
            // The text view is hidden for HTML bodies; the WebView is made visible only after both
            // clients are installed.
            findViewById<TextView>(R.id.detailView).visibility = View.GONE
            var webView = findViewById<WebView>(R.id.webView)
            webView.setWebChromeClient(object : WebChromeClient() {

                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    // Returning false leaves alerts to the WebView's default handling.
                    return false
                }

                override fun onJsConfirm(
                    view: WebView,
                    url: String,
                    message: String,
                    result: JsResult
                ): Boolean {
                    // Each way out of the dialog calls exactly one of confirm or cancel, and the
                    // cancel listener covers back presses and outside taps, so the page's
                    // confirm() call always gets an answer.
                    val builder = AlertDialog.Builder(this@NotificationDetailIntecActivity)
                    builder.setTitle("javascriptAlert").setMessage(message)
                        .setPositiveButton(android.R.string.ok) { dialog, w ->
                            result.confirm()
                        }.setNegativeButton(android.R.string.cancel) { dialog, w ->
                            result.cancel()
                        }.setOnCancelListener {
                            result.cancel()
                        }

                    val dialog = builder.create()
                    dialog.show()
                    // True tells the WebView the app has taken over this confirm.
                    return true
                }

                override fun onJsPrompt(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    defaultValue: String?,
                    result: JsPromptResult?
                ): Boolean {
                    // False leaves prompts to the default handling.
                    return false
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    // Console messages are toasted only in debug mode; a null message prints its
                    // parts as the text "null".
                    if(AppInfomation.isDebugMode) {
                        val msg =
                            consoleMessage?.message() + " -- From line " + consoleMessage?.lineNumber() + " of " + consoleMessage?.sourceId()
                        runOnUiThread {
                            Toast.makeText(
                                this@NotificationDetailIntecActivity,
                                msg,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    return super.onConsoleMessage(consoleMessage)
                }
            })

            webView.setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // クーポンURL以外は外部ブラウザで開く
                    if (!url.contains("jp.popinfo.coupon")) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                            showActivityNotFoundDialog()
                        }
                        return true
                    }
                    setWaitView()
                    // Keeps only the text between the first and second "?": "a?b=1" gives "b=1",
                    // "a" gives "", "a?b?c" gives "b".
                    var base = url.split("?").getOrElse(1) { "" }
                    // Without tsid no API call is made; the wait view is removed before the dialog
                    // so it does not stay on screen.
                    if(AppInfomation.tsid == null) {
                        removeWaitView()
                        this@NotificationDetailIntecActivity.showTsidIsNullDialog()
                    } else {
                        APIAccess.Access(HomeAPIConfig(1)) {
                            it.onSuccess {
                                this@NotificationDetailIntecActivity.removeWaitView()

                                val WebBaseURL = unnamed.ENVIRONMENT.getCouponURL()
                                val popinfoId = Popinfo.getPopinfoId(MainApplication.shared.getApplicationContext()).toString()
                                val clubDivison = it.customer.b_cleID
                                val qrcode = it.customer.qr_code
                                // If best_myss is null, toString yields the text "null", which is
                                // then placed in ss_name.
                                val oilName = it.best_myss?.name.toString()
                                val tsid = AppInfomation.tsid.toString()
                                val oneTimeToken = AppInfomation.oneTimeToken.toString()
                                val versioning = AppInfomation.versioningParams()
                                val param = base
                                // couponUrl is written before finish on the UI thread, so
                                // onDestroy sees it; the original query goes after otoken,
                                // followed directly by the versioning params.
                                runOnUiThread { couponUrl = "$WebBaseURL?popinfo_id=$popinfoId&bcle_id=$clubDivison&qr_code=$qrcode&ss_name=$oilName&tsid=$tsid&otoken=$oneTimeToken&$param$versioning"; finish() }
                            }
                            // On failure only the wait view is removed and the screen stays open.
                            it.onFailure {
                                this@NotificationDetailIntecActivity.removeWaitView()
                            }
                        }
                    }

                    // Coupon links are never loaded inside this WebView.
                    return true
                }
            })
            webView.visibility = View.VISIBLE

            // 特殊文字変換
            val replaceDetail = notification!!.detail
                .replace("%","%25")
                .replace("\\","%5c")
                .replace("?","%3f")
                .replace("#","%23")
            // The body is passed as data, so no base URL is set for relative links.
            webView.loadData(replaceDetail, "text/html; charset=UTF-8",null)

        }
        // TEXTからの場合
        else{
            var detailView = findViewById<TextView>(R.id.detailView)
            detailView.text = notification!!.detail
        }
        // 既読登録
        APIAccess.Access(NotificationReadRegistrationConfig(notification!!.sscd, notification!!.id)) {
            it.onSuccess {
            }
            it.onFailure {

            }
        }
        var urlButton = findViewById<Button>(R.id.urlButton)
        // check stays true when the category is null or not one of the four below, and then only
        // the URL decides whether the button shows.
        var check = true
        if(notification!!.category != null) {
            when(notification!!.category) {
                // "お支払い方法の選択"
                "shaken_complete" -> {
                    urlButton.text = "お支払い方法の選択"
                    check=false
                    urlButton.visibility = View.VISIBLE
                }
                // 次回車検予定日の登録
                "shaken_schedule" -> {
                    check=false
                    // Only the label depends on webViewDirection; the click target does not.
                    if(AppInfomation.webViewDirection == "/v2") {
                        urlButton.text = "車検トップ"
                    }else{
                        urlButton.text = "カーケアトップ"
                    }
                    urlButton.visibility = View.VISIBLE
                }
                // リマインド通知
                "shaken_remind" -> {
                    // Nothing changes the button's visibility in this case.
                    check=false
                    // 開くボタンを表示させない
                }
                // アンケート
                "shaken_thanks" -> {
                    check=false
                    urlButton.text = "アンケートリンクトップ"
                    urlButton.visibility = View.VISIBLE
                }
            }
        }

        if(check) {
            // Both null and empty URLs leave the button as the layout defines it.
            if (notification!!.url != null && notification!!.url != "") {
                urlButton.text = "開く"
                urlButton.visibility = View.VISIBLE
            }
        }
        //クリックリスナー
        urlButton.setOnClickListener {
            // tsid is checked before any branch, so payment, external and coupon targets all
            // require it.
            if(AppInfomation.tsid == null) {
                this.showTsidIsNullDialog()
                return@setOnClickListener
            }
            // 車検完了の場合、支払い画面のURLに遷移
            var urlString : String?
            if(notification!!.category == "shaken_complete"){
                // For this category notification.url is ignored and the payment page URL is built
                // from tsid, popinfo id, token and versioning params.
                urlString  = "${unnamed.ENVIRONMENT.getWebviewDomein()}/inspectionSettlement?" +
                "tsid=" + AppInfomation.tsid +
                "&popinfoid=" + Popinfo.getPopinfoId(MainApplication.shared.getApplicationContext()).toString() +
                "&otoken=" + AppInfomation.oneTimeToken +
                AppInfomation.versioningParams()
            }
            else if(notification!!.category?.contains("shaken") == true) {
                // The token is appended with "&" to the URL exactly as stored, so the URL is
                // expected to already carry a query.
                urlString = notification!!.url + "&otoken=" + AppInfomation.oneTimeToken
            }
            else{
                urlString = notification!!.url
            }

            // クーポンURLの場合、外部ブラウザには遷移させない
            if (notification!!.url?.contains("jp.popinfo.coupon") == true) {
                setWaitView()
                // Same query extraction as in the WebView handler.
                var base = notification!!.url.toString().split("?").getOrElse(1) { "" }
                APIAccess.Access(HomeAPIConfig(1)) {
                    it.onSuccess {
                        this@NotificationDetailIntecActivity.removeWaitView()

                        val WebBaseURL = unnamed.ENVIRONMENT.getCouponURL()
                        val popinfoId = Popinfo.getPopinfoId(MainApplication.shared.getApplicationContext()).toString()
                        val clubDivison = it.customer.b_cleID
                        val qrcode = it.customer.qr_code
                        val oilName = it.best_myss?.name.toString()
                        val tsid = AppInfomation.tsid.toString()
                        val oneTimeToken = AppInfomation.oneTimeToken.toString()
                        val versioning = AppInfomation.versioningParams()
                        val param = base
                        // As in the WebView path, onDestroy opens this URL on the home tab after
                        // finish.
                        runOnUiThread { couponUrl = "$WebBaseURL?popinfo_id=$popinfoId&bcle_id=$clubDivison&qr_code=$qrcode&ss_name=$oilName&tsid=$tsid&otoken=$oneTimeToken&$param$versioning"; finish() }
                    }
                    it.onFailure {
                        this@NotificationDetailIntecActivity.removeWaitView()
                    }
                }
            }else{
            // Non-coupon targets, including the payment URL, open through ACTION_VIEW in an
            // external app.
            val url = Uri.parse(urlString)
                runOnUiThread {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            url
                        )
                    )
                }
            }
        }
    }

    /**
     * Asks the API for user info; a take-over result shows a dialog that sets the takeOver flag
     * and closes the screen.
     */
    private fun getUserInfo() {

        APIAccess.Access(UserInfoAPIConfig()) {
            it.onSuccess {
                if (it.isTakeOver()) {
                    runOnUiThread {
                        // The dialog's only button sets the flag and finishes, so the screen
                        // cannot be used after a take-over.
                        this@NotificationDetailIntecActivity.simpleDialog(
                            "",
                            this@NotificationDetailIntecActivity.getString(R.string.message_take_over),
                            "OK")
                        { dialog, _ ->
                            AppActivityLifecycleCallbacks.takeOver = true
                            finish()
                        }
                    }
                }
            }
            it.onFailure {
                // A 503 error closes the screen after the dialog; any other error bumps retryCount
                // and calls getUserInfo again from the dialog, repeating until success or a 503.
                if (AppInfomation.error == 503) {
                    defaultAPIError(it) { _, _ ->
                        finish()
                    }
                } else {
                    AppInfomation.retryCount++
                    defaultAPIError(it) { _, _ ->
                        getUserInfo()
                    }
                }
            }
        }
    }
}
