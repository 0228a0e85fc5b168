/*
 * Shows one notification's detail screen: title, info line, date and body, with the body as plain
 * text or as HTML in a WebView, plus an action button whose label and target depend on the
 * notification's category. onCreate reads the NotificationDetail extra and fills the screen
 * through viewCreated. The Popinfo base class later passes a PopinfoMessage to onInitialized,
 * which sets the content view and configures the WebView and URL button for that message. Link
 * taps and button taps end in a coupon API call, a mail composer, a tab switch on MainActivity, or
 * a URL opened outside this screen. waitCount and waitView let overlapping requests share one
 * spinner, and onResume rechecks user info every time the screen returns.
 */
package jp.co.lantera.Notification

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.HomeAPIConfig
import jp.co.lantera.API.Config.UserInfoAPIConfig
import jp.co.lantera.MainActivity
import jp.co.lantera.MainApplication
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppActivityLifecycleCallbacks
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.EnvironmentSetting
import jp.co.lantera.common.OPENURL
import jp.co.lantera.common.dateToString
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.getBodyFromMailUrl
import jp.co.lantera.common.getSubjectFromMailUrl
import jp.co.lantera.common.showActivityNotFoundDialog
import jp.co.lantera.common.showTsidIsNullDialog
import jp.co.lantera.common.simpleDialog
import jp.co.lantera.customView.NavigationHeader
import jp.co.lantera.customView.WaitView
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoJobService
import jp.quavalor.popinfo.sdk.PopinfoService
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView
import jp.quavalor.popinfo.sdk.data.PopinfoMessage
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException

import kotlin.concurrent.thread

import unnamed.ENVIRONMENT

class NotificationDetailActivity : PopinfoBaseMessageView() {

    /**
     * Only assigned in the HTML branch of viewCreated, so scrollAdjust does nothing for plain-text
     * notifications.
     */
    private var scroll: ScrollView? = null
    /**
     * When non-null at onDestroy, the main activity is switched to tab 0 and this is cleared. The
     * shown code only reads and clears it.
     */
    var jpPopinfoCouponUrl:String?=null
    /**
     * Must be set from the intent before viewCreated runs, because every widget in viewCreated
     * reads from it.
     */
    private lateinit var notification: NotificationDetail
    /**
     * The spinner overlay. It is created and removed only on the UI thread, and it is attached
     * only if parent is set.
     */
    private var waitView: WaitView? = null
    var parent: ViewGroup? = null
    /**
     * Counts outstanding setWaitView calls, so the spinner stays up until every caller has called
     * removeWaitView.
     */
    private var waitCount = 0
    /**
     * Set in setupDefaultWidgets. It stays 0 if the button in viewCreated is tapped before
     * onInitialized has run.
     */
    private var messageId: Long = 0
    /**
     * Captured once in onCreate from AppInfomation and used for later tab switches.
     */
    var mainActivity: MainActivity? = null

    fun setWaitView() {
        // The count goes up even when a spinner already exists. For example, two calls give 2, and
        // the view is created only on the first call.
        waitCount++
        if (waitView != null) return
        this.runOnUiThread{
            waitView = WaitView(this)
            this.parent?.addView(waitView, ViewGroup.LayoutParams(-1, -1))
        }
    }

    fun removeWaitView() {
        // Pre-decrement: with two callers the count goes 2→1 and the spinner stays, then 1→0 and
        // it is removed. Extra calls push it below zero, and those calls still post a removal.
        if (--waitCount <= 0) {
            this.runOnUiThread{
                this.parent?.removeView(waitView)
                waitView = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivity = AppInfomation.mainActivity
        // Throws ClassCastException if the extra is missing, because null cannot be cast to the
        // non-null type.
        notification = intent.getSerializableExtra("notification") as NotificationDetail
        viewCreated()
    }

    override fun onInitialized(message: PopinfoMessage?) {
        // A null message leaves the layout and widgets from viewCreated untouched.
        message ?: return
        setupLayout()
        setupDefaultWidgets(message)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a take-over state is found even after the user comes back from
        // another app.
        getUserInfo()

    }

    override fun onPause() {
        super.onPause()
    }


    private fun scrollAdjust() {
        // The work hops from a new thread back to the UI thread and then onto the ScrollView's
        // queue, so the scrolls run after pending layout. Scrolling to 500 and then to 0 leaves
        // the view at the top.
        thread {
            this.runOnUiThread{
                scroll?.post(Runnable {
                    scroll?.scrollTo(0, 500)
                    scroll?.scrollTo(0, 0)
                })
            }
        }

    }
    /**
     * Changes the given params in place: full width, and a height fixed to the WebView's current
     * pixel height, so the view stops growing with later content.
     */
    private fun adjustLayoutParams(view: WebView, params: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = view.height
        return params
    }
    private fun setupLayout() {
        setContentView(R.layout.activity_notification_detail)
    }

    private fun setupDefaultWidgets(message: PopinfoMessage) {
        val webView = findViewById<WebView>(R.id.webView)
        // The WebView starts hidden here, and setupDefaultWebView does not change its visibility.
        webView.visibility = View.GONE
        if (TextUtils.equals(message.contentType, "text/html")) {
            setupDefaultWebView(webView, message)
        }

        val urlButton = findViewById<Button>(R.id.urlButton)
        messageId = message.id
        val url = message.url
        // The button is shown only for a non-negative id and a non-empty URL. Otherwise it keeps
        // whatever visibility the layout gives it.
        if (messageId >= 0 && !TextUtils.isEmpty(url)) {
            urlButton.visibility = View.VISIBLE
        }

        // PopinfoのURLに移動するボタン
        urlButton.setOnClickListener {
            try {
                // The exception is swallowed, so an invalid URL makes the tap do nothing.
                PopinfoUiUtils.openUrl(this, url, messageId)
            } catch (e: InvalidArgumentException) {

            }
        }

    }

    private fun setupDefaultWebView(webView: WebView, message: PopinfoMessage) {
        val settings = setPopinfoMessageWebViewSettings(webView, message.content)
        settings.webViewClient = DefaultWebViewClient(this)
    }
    override fun  onDestroy(){
        if(jpPopinfoCouponUrl!=null){
            val handler = Handler(mainLooper)
            handler.post {
                // UIThreadで実行したい処理
                mainActivity?.selectTab(0,TabSelectedCallback(mainActivity!!,this))
                jpPopinfoCouponUrl = null
            }
        }
        // The badge is reloaded on every destroy so the read state set by updateReadFlag shows up
        // on the main screen.
        AppInfomation.mainActivity?.badgeReload()
        super.onDestroy()
    }
    fun viewCreated() {
        AnalyticsManager.sendScreen(this,"OSHIRASE_DETAIL")
        val header = findViewById<NavigationHeader>(R.id.navigationHeader)
        header.setNotificationDetailHeader()
        header.setBackButtonAction {
            finish()
        }

        // テスト用のイベント送信トリガ
        if (ENVIRONMENT == EnvironmentSetting.STG || ENVIRONMENT == EnvironmentSetting.DEBUG) {
            // Only STG and DEBUG builds get this: tapping the header forces Popinfo to send its
            // queued events.
            header.setOnClickListener {
                Toast
                    .makeText(this, "Popinfoデータ強制送信", Toast.LENGTH_LONG).show()
                val intent = Intent()
                intent.action = "jp.quavalor.popinfo.sdk.action.EVENT_SEND"
                intent.putExtra("send_trigger", "force")
                // On Android P and above the send goes through the job service. Older versions
                // start PopinfoService directly with the same intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PopinfoJobService.enqueueWorkStart(this, intent)
                } else {
                    intent.setClass(this, PopinfoService::class.java)
                    startService(intent)
                }
            }
        }


        val title = findViewById<TextView>(R.id.titleView)
        title.text = notification.title

        val ss = findViewById<TextView>(R.id.ssView)
        ss.text = notification.info

        val date = findViewById<TextView>(R.id.dateView)
        date.text = dateToString(notification.date,"yyyy/MM/dd")

        if (notification.isHTML) {
            val detailView = findViewById<TextView>(R.id.detailView);

            detailView.visibility = View.GONE

            val scroll = findViewById<ScrollView>(R.id.scroll)
            this.scroll = scroll
            var webView = findViewById<WebView>(R.id.webView)
            val webChromeClient = findViewById<WebView>(R.id.webView)
            webChromeClient.webChromeClient = object : WebChromeClient() {
                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {

                    // Returning false lets the WebView handle alert() itself. onJsPrompt does the
                    // same for prompt().
                    return false
                }

                override fun onJsConfirm(
                    view: WebView,
                    url: String,
                    message: String,
                    result: JsResult
                ): Boolean {
                    // Returning true makes this code answer the JsResult, so each way out calls
                    // exactly one of confirm or cancel: OK, Cancel, or dismissing the dialog.
                    // Without the cancel listener a dismissed dialog would leave the script
                    // waiting.
                    AlertDialog.Builder(this@NotificationDetailActivity)
                        .setTitle("javascriptAlert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
                        .setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
                        .setOnCancelListener { result.cancel() }
                        .create()
                        .show()
                    return true

                }


                override fun onJsPrompt(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    defaultValue: String?,
                    result: JsPromptResult?
                ): Boolean {
                    return  false
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    // Console output appears as a toast only in debug mode. Either way, the
                    // default handling runs after it.
                    if (AppInfomation.isDebugMode) {
                        val message = "${consoleMessage?.message()} -- From line ${consoleMessage?.lineNumber()} of ${consoleMessage?.sourceId()}"
                        this@NotificationDetailActivity.runOnUiThread {
                            Toast.makeText(this@NotificationDetailActivity, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    return super.onConsoleMessage(consoleMessage)
                }
            }
            val webViewClient = findViewById<WebView>(R.id.webView)

            webViewClient.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // Every branch returns true, so the WebView never navigates by itself. The
                    // coupon check comes first, so a URL containing both the coupon marker and
                    // "mailto:" takes the coupon path.
                    if(url.contains("jp.popinfo.coupon")) {
                        // Takes the text between the first '?' and the next one. A coupon URL with
                        // no '?' gives an empty token.
                        val token = url.split("?").getOrElse(1) { "" }
                        if(AppInfomation.tsid==null){
                            this@NotificationDetailActivity.showTsidIsNullDialog()
                            return true
                        }
                        // firstflg 1 asks for the home data, and ShouldOverrideCouponCallback goes
                        // on with the coupon token.
                        val api = HomeAPIConfig(firstflg = 1)
                        APIAccess.Access(api, null, ShouldOverrideCouponCallback(token,this@NotificationDetailActivity))
                        return true
                    }else if(url.contains("mailto:")){
                        startUpMailApp(url)
                        return true
                    }
                    else {
                        // Any other scheme, http included, is handed to an outside app. If nothing
                        // can handle it, a dialog is shown instead of a crash.
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            showActivityNotFoundDialog()
                        }
                        return true
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // onPageFinished and onPageCommitVisible both run this resize-and-scroll step,
                    // so one load can resize and scroll twice. The header is shown either way.
                    if(view!=null) {
                        val params = findViewById<WebView>(R.id.webView).layoutParams
                        findViewById<WebView>(R.id.webView).layoutParams = adjustLayoutParams(view,params)
                    }
                    header.visibility = View.VISIBLE
                    scrollAdjust()
                }

                override fun onPageCommitVisible(view: WebView?, url: String?) {
                    super.onPageCommitVisible(view, url)
                    if(view!=null) {
                        val params = findViewById<WebView>(R.id.webView).layoutParams
                        findViewById<WebView>(R.id.webView).layoutParams =
                            adjustLayoutParams(view, params)
                    }
                    header.visibility = View.VISIBLE
                    scrollAdjust()
                }
            }
            webView.visibility = View.VISIBLE

            // '%' is escaped first so the '%' added by later replacements is not escaped again.
            // For example, "50%?" becomes "50%25%3f". loadData treats a non-base64 payload as
            // percent-encoded, and these characters would otherwise be read as escapes, a query or
            // a fragment.
            val data = notification.detail.replace("%","%25")
                .replace("\\","%5c")
                .replace("?","%3f")
                .replace("#","%23")
            webView.loadData(data, "text/html; charset=UTF-8", null)
        } else {
            val detailView = findViewById<TextView>(R.id.detailView);
            detailView.text = notification.detail
        }
        // Marks the notification read as soon as the screen is built, whether or not the button is
        // tapped.
        PopinfoUtils.updateReadFlag(this, notification.id.toLong())
        val shakenAuthenticationButton = findViewById<Button>(R.id.urlButton)
        when (notification.category) {
            "shaken_remind" -> {
                run {
                    shakenAuthenticationButton.text = "確認する"
                    shakenAuthenticationButton.visibility = View.VISIBLE
                }
            }
            "shaken_complete" -> {
                run {
                    shakenAuthenticationButton.text = "お支払い方法の選択"
                    shakenAuthenticationButton.visibility = View.VISIBLE
                }
            }
            "shaken_thanks" -> {
                run {
                    shakenAuthenticationButton.text = "アンケートリンクトップ"
                    shakenAuthenticationButton.visibility = View.VISIBLE
                }
            }
            "shaken_schedule" -> {
                run {
                    // For shaken_schedule the label depends only on the web view direction: "/v2"
                    // gets one label, and any other value gets the other.
                    if (AppInfomation.webViewDirection == "/v2") {
                        shakenAuthenticationButton.text = "車検トップ"
                    }else{
                        shakenAuthenticationButton.text = "カーケアトップ"
                    }
                    shakenAuthenticationButton.visibility = View.VISIBLE
                }
            }
            else -> {
                // For other categories the button appears only when the URL is neither null nor
                // empty.
                if(notification.url!=null){
                    if(notification.url!="") {
                        shakenAuthenticationButton.text = "開く"
                        shakenAuthenticationButton.visibility = View.VISIBLE
                    }
                }
            }
        }
        shakenAuthenticationButton.setOnClickListener {
            // Without a tsid nothing opens. Instead, isNotificationDetailFinish is set before the
            // dialog is shown.
            if(AppInfomation.tsid==null){
                AppInfomation.isNotificationDetailFinish = true
                showTsidIsNullDialog()
                return@setOnClickListener
            }
            // This only builds the target. Which path runs is decided below by notification.url,
            // so a coupon or mailto URL never uses this uri.
            val uri: String? = if (notification.category == "shaken_complete") {
                //お支払方法選択の場合
                "${ENVIRONMENT.getWebviewDomein()}/inspectionSettlement?tsid=${AppInfomation.tsid}&popinfoid=${Popinfo.getPopinfoId(MainApplication.shared.applicationContext)}&otoken=${AppInfomation.oneTimeToken}${AppInfomation.versioningParams()}"
            } else if (notification.category == "shaken_thanks") {
                // アンケートトップ
                "${notification.url}${AppInfomation.versioningParams()}"
            } else if (notification.category?.contains("shaken") == true) {
                "${notification.url}&otoken=${AppInfomation.oneTimeToken}${AppInfomation.versioningParams()}"
            } else {
                notification.url
            }
            // The spinner is raised before the call. Taking it down is left to
            // ClickCouponCallback, which gets this activity.
            if(notification.url?.contains("jp.popinfo.coupon")==true) {
                this.setWaitView()
                val token = notification.url.toString().split("?").getOrElse(1) { "" }
                val api = HomeAPIConfig(firstflg = 1)
                APIAccess.Access(api, null, ClickCouponCallback(this,token))

            }else if(notification.url?.contains("mailto:")==true){
                    startUpMailApp(notification.url!!)
            }else {
                this.runOnUiThread {
                    // Shaken targets open in tab 2 of MainActivity through the OPENURL key, with a
                    // null uri sent as "". Other targets go to Popinfo with messageId. This
                    // activity finishes in both cases.
                    if (notification.category?.contains("shaken") == true) {
                        mainActivity?.selectTab(2, mapOf(pair = (OPENURL to (uri ?: ""))))
                        finish()
                    } else {
                        PopinfoUiUtils.openUrl(this, uri, messageId)
                        finish()
                    }
                }
            }
        }
    }

    private fun getUserInfo() {
        // A successful result that is not a take-over returns at once. A take-over shows a dialog
        // whose OK sets the take-over flag and closes this screen.
        APIAccess.Access(UserInfoAPIConfig()) { result ->
            if (result.isSuccess) {
                val res = result.getOrThrow()
                if (res.isTakeOver()) {
                    this.runOnUiThread {
                        val takeOverMessage = this.getString(R.string.message_take_over)
                        simpleDialog("", takeOverMessage, "OK") { _, _ ->
                            AppActivityLifecycleCallbacks.takeOver = true
                            finish()
                        }
                    }

                } else return@Access
            }
            // This is null on success, so only failures get here. A shared error code of 503
            // closes the screen. Any other failure counts a retry and calls getUserInfo again, but
            // only when the user answers the dialog.
            result.exceptionOrNull()?.let { e: Throwable ->
                if (AppInfomation.error == 503) {
                    defaultAPIError(e) { _, _ ->
                        finish()
                    }
                } else {
                    AppInfomation.retryCount++
                    defaultAPIError(e) { _, _ ->
                        getUserInfo()
                    }
                }

            }
        }
    }
    private fun getMailAddress(url:String):String{
        val m = url.split("mailto:")[1].split("?")[0]
        return m

    }
    private fun startUpMailApp(url:String){
        // ACTION_SENDTO with a bare "mailto:" limits the chooser to mail apps. The address,
        // subject and body are passed as extras, not in the URI.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.setData(Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getMailAddress(url)))
        intent.putExtra(Intent.EXTRA_SUBJECT, getSubjectFromMailUrl(url))
        val popinfoId = getString(R.string.text_popinfo_id)
        // The text_popinfo_id string resource is passed along with the URL to build the body text.
        intent.putExtra(Intent.EXTRA_TEXT, getBodyFromMailUrl(url,popinfoId))
        try{
            startActivity(intent);
        }
        catch (e:ActivityNotFoundException){
            showActivityNotFoundDialog()

        }

    }

}
