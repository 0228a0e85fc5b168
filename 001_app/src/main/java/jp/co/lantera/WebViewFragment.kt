/*
 * Hosts one WebView page inside the app and connects it to native screens, tabs, analytics and
 * device features. Companion factories create the fragment and store its starting URL and
 * callbacks. onViewCreated then builds the header, configures the WebView and loads the URL. Page
 * links are sorted in shouldOverrideUrlLoading, and the page calls back through the methods
 * exposed under the name "Android". A broadcast receiver and the onStop deeplink reset keep the
 * loaded page in step with AppInfomation.deeplink. Screen brightness and the location permission
 * request are held in fields, so later callbacks can restore the brightness or finish the request.
 */
package jp.co.lantera

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import com.google.android.material.tabs.TabLayout

import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.HomeAPIConfig
import jp.co.lantera.API.Config.MYSSRegistrationUpdateAPIConfig
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.Home.MyssSelectActivity
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.CommonFragment
import jp.co.lantera.common.EnvironmentSetting
import jp.co.lantera.common.isAppPage
import jp.co.lantera.common.ShapingUrlParam
import jp.co.lantera.common.isLocationPermissionGranted
import jp.co.lantera.common.mainActivityPageSelectEvent
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.BestMyssSelectPreferenceKey
import jp.co.lantera.common.simpleDialog
import jp.co.lantera.common.showTsidIsNullDialog
import jp.co.lantera.customView.NavigationHeader

import org.json.JSONObject

import unnamed.ENVIRONMENT

/**
 * Most state is set by a companion factory before the view exists and is read in onViewCreated and
 * initializeWebView. Because of that, a fragment built with a bare constructor has no firstUrl and
 * falls back to AppInfomation.firstUrl when it loads.
 */
class WebViewFragment : CommonFragment() {

    var pageId: String? = null

    lateinit var webView: WebView
    /**
     * Called with the flag from the page's displayBack call, and with true from changeMySs. It is
     * set only by the getFragment overload that takes a back parameter.
     */
    var displayBackAction: ((Boolean) -> Unit)? = null

    /**
     * Header text shown when a navigation bar is present. onPageFinished compares it with the
     * fixed mail-registration title, so that title is not set again when it is already shown.
     */
    var title: String = ""
    /**
     * When true, initializeWebView loads nothing, and the first page must be loaded later through
     * loadURL or reloadFirstURL.
     */
    var lateLoad: Boolean = false

    /**
     * Holds the geolocation callback while the location permission dialog is open.
     * onRequestPermissionsResult runs it once the permission has been granted.
     */
    private var permissionAfter: (() -> Unit)? = null
    /**
     * Continuation run by the page through firstflow, and after a successful MYSSSet on the UI
     * thread.
     */
    private var next: (() -> Unit)? = null

    /**
     * Brightness the window had before the first qrLight call. It stays null until then, and
     * onPause and the receiver restore nothing while it is null.
     */
    var oldScreenBrightness:Float? = null

    /**
     * True while the window is forced to full brightness by qrLight. Every restore path sets it
     * back to false.
     */
    var isShine: Boolean = false
    var broadcastManager: LocalBroadcastManager? = null
    /**
     * Registered only once per view, because of the null check in onViewCreated. onDestroyView
     * unregisters it and clears it, so the next view creation registers a new one.
     */
    var mainActivityTabSelectReceiver:BroadcastReceiver? = null

    /**
     * Receives true when the current page URL contains "carcaretop" and false otherwise. It is
     * reported from onLoadResource, so it fires once for every resource the page loads.
     */
    var configVisible : ((show:Boolean) -> Unit)? = null

    var reloadMyPage: (() -> Unit)? = null
    var urlRequested : ((url :String) -> Unit)? = null
    var pageFinished : ((url :String) -> Unit)? = null

    /**
     * URL the header back button loads in place of popping the back stack. takeOverTransition sets
     * it and clears it after one use.
     */
    var backUrl : String? = null

    var backClicked : (() -> Unit)? = null
    /**
     * One-shot callback. It is invoked the first time a BCL0204.aspx page finishes loading and is
     * then set to null.
     */
    var mailAddressRegistShowed: (() -> Unit)? = null

    /**
     * Only the factories write this. reloadFirstURL force-unwraps it, so it must be set before
     * that call.
     */
    var firstUrl: String? = null
        private set

    /**
     * Only inflates the layout. Header setup and WebView setup wait for onViewCreated, where the
     * views can be found.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    /**
     * Puts back the brightness saved by qrLight, so the forced full brightness does not outlive
     * the visible fragment. oldScreenBrightness itself is kept, so the next qrLight toggles from
     * the same saved value.
     */
    override fun onPause() {
        super.onPause()
        if (oldScreenBrightness == null)
            return

        val activity = activity ?: return
        val params: WindowManager.LayoutParams = activity.window.getAttributes()
        params.screenBrightness = oldScreenBrightness?: 0f
        isShine = false
        activity.runOnUiThread {
            activity.window.setAttributes(params)
        }
    }

    /**
     * Order matters here. The receiver is registered first, then the header is wired, and
     * initializeWebView creates the webView that the deeplink branch below loads into.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (mainActivityTabSelectReceiver == null) {
            // On the page-select broadcast, reloads the page that matches the current
            // AppInfomation.deeplink, then restores brightness the same way onPause does.
            mainActivityTabSelectReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    activity?.runOnUiThread {
                        when (AppInfomation.deeplink) {
                            AppInfomation.deeplinkElement.CarCare -> {
                                // CarCare goes back to this fragment's own first URL. The other
                                // cases build fresh URLs that carry the current parameters.
                                firstUrl?.apply {this@WebViewFragment.loadURL(this)}
                            }
                            AppInfomation.deeplinkElement.CarInspectionEstimate -> {
                                this@WebViewFragment.loadURL(this@WebViewFragment.getCarInspectionEstimateUrl())
                            }
                            AppInfomation.deeplinkElement.CarLease -> {
                                this@WebViewFragment.loadURL(this@WebViewFragment.getCarLeaseUrl())
                            }
                            AppInfomation.deeplinkElement.CarInspectionCertificate -> {
                                this@WebViewFragment.loadURL(this@WebViewFragment.getCarInspectionCertificateUrl())
                            }
                            AppInfomation.deeplinkElement.CarInspection -> {
                                this@WebViewFragment.loadURL(this@WebViewFragment.getCarInspectionUrl())
                            }
                            else -> {

                            }
                        }
                    }
                    if (oldScreenBrightness == null)
                        return

                    val activity = activity ?: return
                    val params: WindowManager.LayoutParams = activity.window.getAttributes()
                    params.screenBrightness = oldScreenBrightness?: 0f
                    isShine = false
                    activity.runOnUiThread {
                        activity.window.setAttributes(params)
                    }
                }

            }

            context?.apply {
                broadcastManager = LocalBroadcastManager.getInstance(this)
                broadcastManager?.registerReceiver(mainActivityTabSelectReceiver!!,
                    IntentFilter(mainActivityPageSelectEvent)
                )
            }
        }
        // The header exists only when the factory asked for a navigation bar. Otherwise header
        // stays null and every later header?. call does nothing.
        if (haveNavigationbar) {
                header = view.findViewById(R.id.navigationHeader)
                header?.visibility = View.VISIBLE
                header?.setTitle(title)
                header?.setBackButtonAction {
                    backClicked?.invoke()
                    val url = webView.url ?: ""
                    // On carwash pages with "charge" or "initialAgreement" in the URL, the page's
                    // own backAction() script handles back. In every other case the native stack
                    // is popped.
                    if ((url.contains("carwash") && (url.contains("charge") || url.contains("initialAgreement")))) {
                        webView.evaluateJavascript("backAction()"){}
                    }else {
                        parentFragment?.childFragmentManager?.popBackStack()
                        // While isAppPayRegister is set, leaving one of these registration pages
                        // opens the app payment selection screen on top of the popped stack.
                        if (isAppPayRegister && (url.contains("BCL1601") || url.contains("BCL1603") || url.contains("BCL0201") || url.contains("BCL0204") )) {
                            showSelectAppPayment()
                        }
                        reloadMyPage?.invoke()
                    }
                }
                if ( isHouseCardHeader )
                    header?.showHouseCardHeader()
        }

        initializeWebView(view)

        // Performs the same deeplink-to-URL mapping as the receiver, for a view created while a
        // deeplink is pending. onStop clears the deeplink afterwards, so it is not replayed on the
        // next creation.
        when (AppInfomation.deeplink) {
            AppInfomation.deeplinkElement.CarCare -> {
                activity?.runOnUiThread {
                    firstUrl?.let { loadURL(it) }
                }
            }
            AppInfomation.deeplinkElement.CarInspection -> {
                activity?.runOnUiThread {
                    loadURL(getCarInspectionUrl())
                }
            }
            AppInfomation.deeplinkElement.CarInspectionEstimate -> {
                activity?.runOnUiThread {
                    loadURL(getCarInspectionEstimateUrl())
                }
            }
            AppInfomation.deeplinkElement.CarInspectionCertificate -> {
                activity?.runOnUiThread {
                    loadURL(getCarInspectionCertificateUrl())
                }
            }
            AppInfomation.deeplinkElement.CarLease -> {
                activity?.runOnUiThread {
                    loadURL(getCarLeaseUrl())
                }
            }
            else -> {

            }
        }
    }

    /**
     * Sets up the page clients, JavaScript access and key handling, then loads the first URL
     * unless lateLoad is set. It must run before any code reads webView, since that property is
     * lateinit.
     */
    private fun initializeWebView(view: View) {
        webView = view.findViewById<View>(R.id.webView) as WebView
        // Clears the cache on every view creation, so each fragment starts without cached page
        // resources.
        webView.clearCache(true)
        // Shared between the error callbacks and onPageFinished. A failed main-frame load sets it,
        // the page that finishes next is hidden, and the flag is reset.
        var isError=false

        webView.setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // The two onReceivedError overloads split the work by API level. Each error is
                // reported once, and from API 21 only main-frame failures count, so a failed image
                // or script does not trigger the dialog.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (request?.isForMainFrame == true) {
                        isError = true
                        (activity as? MainActivity)?.apply {
                            simpleDialog(
                                message = "電波状況の良い場所で再度お試し下さい。"
                            ) { _, _ ->
                                webView.reload()
                            }
                        }
                    }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if (Build.VERSION.SDK_INT < 21) {
                    isError = true
                    (activity as? MainActivity)?.apply {
                        simpleDialog(
                            message = "電波状況の良い場所で再度お試し下さい。"
                        ) { _, _ ->
                            webView.reload()
                        }
                    }
                }
            }

            // Runs after every navigation. It removes the host's wait view and sets the WebView's
            // visibility from isError. It also resets AppInfomation.loadCarCare to CarCare, which
            // undoes the value set by carcaretop().
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                (activity as? CommonActivity)?.apply {
                    if (isShowWaitView()) {
                        removeWaitView()
                    }
                }

                webView.visibility = if (isError) {
                    isError=false
                    View.INVISIBLE
                }else {
                    View.VISIBLE
                }
                if (AppInfomation.loadCarCare != AppInfomation.loadCarCareElement.CarCare ) {
                    AppInfomation.loadCarCare = AppInfomation.loadCarCareElement.CarCare
                }
                if ( url != null ) {
                    if (url.contains("BCL0204.aspx") ) {
                        mailAddressRegistShowed?.apply {
                            invoke()
                            mailAddressRegistShowed = null
                        }
                    }
                    if (url.contains("BCL1601.aspx") ) {
                        header?.setTitle("コスモSS Pay登録")
                    }else if (url.contains("BCL1602.aspx") ) {
                        header?.setTitle("登録完了")
                    } else if (url.contains("BCL1604.aspx") ) {
                        // Opening BCL1604.aspx marks this fragment. Its header back button then
                        // calls showSelectAppPayment when leaving the listed registration pages.
                        isAppPayRegister = true
                    } else if (title != "メールアドレス登録" && url.contains("BCL0204.aspx") ) {
                        header?.setTitle("メールアドレス登録")
                    }
                }
                // Reports every finished page, with an empty string when the URL is null.
                pageFinished?.invoke( url?:"")
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                webView.url?.also {
                    configVisible?.apply {
                        if (it.contains("carcaretop"))
                            this(true)
                        else
                            this(false)
                    }
            }

            }
            // Returning true means the app handled the URL and the WebView does not load it.
            // Returning false lets the WebView load it normally.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)

                    return true
                }else if (url.startsWith("mailto:")) {
                    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    startActivity(emailIntent)

                    return true
                }else if (url.contains("jp.popinfo.coupon")) {
                    (activity as? MainActivity)?.apply {
                        setWaitView()
                        // Takes the text between the first and second "?". For example,
                        // "x?a=1?b=2" gives "a=1", and a URL with no "?" gives "".
                        val popinfo = url.split("?").getOrElse(1) { "" }
                        // Switches to the first tab right away. Once the HomeAPIConfig(1) request
                        // answers, it selects that tab again, this time passing the popinfo
                        // parameter.
                        this.selectTab(0, null)
                        if (AppInfomation.tsid == null) {
                            removeWaitView()
                            activity?.let { it.showTsidIsNullDialog() }
                        } else {
                            APIAccess.Access(HomeAPIConfig(1)) {
                                runOnUiThread {
                                    removeWaitView()
                                    selectTab(0, hashMapOf("popinfo" to popinfo))
                                }
                            }
                        }
                    }
                    return true
                }else if (url.contains("carlifesquare://mypagemark2")) {
                    AppInfomation.isShowMyPage = true
                    (activity as? MainActivity)?.selectTabForMyPage()
                    return true
                }
                else if (url.contains("carlifesquare://")) {
                    // MainActivity decides whether the deeplink was handled. When the host is not
                    // a MainActivity the result is false, and the WebView loads the URL itself.
                    val deeplinkStatus = (activity as? MainActivity)?.deeplink(url)?: false
                    urlRequested?.invoke(url)
                    return deeplinkStatus
                }
                return false
            }
        })

        webView.setWebChromeClient(object : WebChromeClient() {
            // Returning false leaves alerts and prompts to the WebView's default handling.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return false
            }

            // Every button path calls confirm or cancel on result. Without that call the page's
            // confirm() would never return.
            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
                val builder = AlertDialog.Builder(activity!!)
                builder.setTitle("javascriptAlert").setMessage(message).setPositiveButton(android.R.string.ok) { dialog, which -> result.confirm() }.setNegativeButton(android.R.string.cancel) { dialog, which -> result.cancel() }
                val alertDialog = builder.create()
                alertDialog.show()
                return true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                return false
            }

            // When the permission is missing, the grant is deferred into permissionAfter until the
            // user answers. When it is already held, the origin is granted at once and the grant
            // is not remembered.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                if (ContextCompat.checkSelfPermission(
                        MainApplication.shared.applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    permissionAfter = {
                        callback?.invoke(origin, true, false)
                    }

                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        REQUEST_LOCATION_CODE
                    )
                } else {
                    callback?.invoke(origin, true, false)
                }

            }

            // Console messages are shown as toasts only when AppInfomation.isDebugMode is set. The
            // super result is returned either way.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                if (AppInfomation.isDebugMode) {
                    var message = consoleMessage?.message() + " -- From line " +
                            consoleMessage?.lineNumber() + " of " +
                            consoleMessage?.sourceId()
                    activity?.runOnUiThread {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
                return super.onConsoleMessage(consoleMessage)
            }
        })


        webView.settings.setGeolocationEnabled(true)
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)

        webView.settings.setJavaScriptEnabled(true)
        // Exposes every @JavascriptInterface method of this fragment to page scripts under the
        // name "Android". The WebView calls these on a background thread, which is why they post
        // UI work to the main thread.
        webView.addJavascriptInterface(this, "Android")

        if ( lateLoad === false) {
            // A fragment without its own URL takes the global one, which is the URL most recently
            // given to any factory.
            if (firstUrl === null) {
                firstUrl = AppInfomation.firstUrl
            }
            // While the app is launching, my page and history only record that they were opened instead of loading
            if (!AppInfomation.isMyPageMark2Deeplink() && AppInfomation.isAppLaunched && (isMyPage(firstUrl!!) || isHistory(firstUrl!!)) ) {
                if (isMyPage(firstUrl!!))
                {
                    AppInfomation.isMyPageLaunched = true
                }
                else if (isHistory(firstUrl!!))
                {
                    AppInfomation.isHistoryLaunched = true
                }
                // Once both the my page and the history page have skipped their load during
                // launch, all three launch flags are reset. After that, later my page and history
                // fragments load normally.
                if (AppInfomation.isMyPageLaunched && AppInfomation.isHistoryLaunched){
                    AppInfomation.isAppLaunched = false
                    AppInfomation.isMyPageLaunched = false
                    AppInfomation.isHistoryLaunched = false
                }
            } else if (firstUrl!!.contains(ENVIRONMENT.getTheCardDomain()))  {
                val extraHeaders: HashMap<String, String> = hashMapOf()
                // Pages on the card domain receive an app version header made from a fixed app
                // version, AppInfomation.systemName and the OS release.
                extraHeaders["X-CLS-App-Version"] = "8.0.1/${AppInfomation.systemName}/${Build.VERSION.RELEASE}"
                webView.loadUrl(firstUrl!!, extraHeaders)

            } else {
                webView.loadUrl(firstUrl!!)
            }
        }
        // On the car care top page any key event switches to the first tab. Elsewhere, a back
        // press pops to the "root" entry when more than one entry is stacked, goes back in WebView
        // history when exactly one is stacked, and otherwise reloads the first URL. A missing
        // parent counts as -1, which takes that last branch. Only a back key-down is reported as
        // consumed.
        webView.setOnKeyListener { _, i, event ->
            val url = "${ENVIRONMENT.getWebviewDomein()}/carcaretop"
            val isBackDown = i == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN
            if ((webView.url ?:"").contains(url)) {
                activity?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(0)?.select()
            } else {
                if (isBackDown) {
                    val stackCount = parentFragment?.childFragmentManager?.backStackEntryCount ?: -1
                    if (1 < stackCount) {
                        parentFragment?.childFragmentManager?.popBackStack("root", 0)
                    } else if (1 == stackCount) {
                        webView.goBack()
                    } else {
                        reloadFirstURL()
                    }
                }
            }
            isBackDown
        }
        // The WebView has to hold focus to receive the key events handled above.
        webView.isFocusableInTouchMode = true
        webView.requestFocus()
    }

    /**
     * Reloads the starting URL without the card domain header that loadURL and initializeWebView
     * add.
     */
    fun reloadFirstURL() {

        webView.loadUrl(firstUrl!!)
    }

    /**
     * Use this for native navigation instead of webView.loadUrl, so that card domain pages get the
     * same version header as the first load.
     */
    fun loadURL(url: String) {
        if (url.contains(ENVIRONMENT.getTheCardDomain()))  {
            val extraHeaders: HashMap<String, String> = hashMapOf()
            extraHeaders["X-CLS-App-Version"] = "8.0.1/${AppInfomation.systemName}/${Build.VERSION.RELEASE}"
            webView.loadUrl(url, extraHeaders)

        } else {
            webView.loadUrl(url)
        }
    }

    /**
     * The permission state is checked again rather than read from grantResults. A denial leaves
     * permissionAfter unused.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_LOCATION_CODE) {
            if (ContextCompat.checkSelfPermission(
                    MainApplication.shared.applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                permissionAfter?.invoke()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Clears the pending deeplink when the fragment stops, so onViewCreated and the receiver
        // do not load its page again.
        AppInfomation.clearDeeplink(true)
    }

    override fun onDestroyView() {
        // Must run before the view is gone, so the receiver cannot call loadURL on a WebView that
        // no longer exists.
        mainActivityTabSelectReceiver?.let { broadcastManager?.unregisterReceiver(it) }
        mainActivityTabSelectReceiver = null
        super.onDestroyView()
    }

    /**
     * The page sends JSON with functionName and promiseId. The reply is a call to
     * functionName(promiseId, "tsid,millis,key"), where key is the lowercase SHA-256 of appKey,
     * tsid and millis joined with "_". With tsid "abc" at 1000 ms, for example, the hashed text is
     * appKey + "_abc_1000". A null tsid is sent as "".
     */
    @JavascriptInterface
    fun getHTTPX(functionData: String) {
        print(functionData)
        try {
            val data = JSONObject(functionData)
            val functionName = data.getString("functionName")
            val promiseId = data.getString("promiseId")
            val nowMills = System.currentTimeMillis()
            val send = AppInfomation.tsid?: ""
            val key = APIAccess.sha256("${APIAccess.appKey}_${send}_${nowMills}").lowercase()


            // webView.url may only be read on the UI thread, so the isAppPage check and the reply
            // both run there. Pages for which isAppPage is false get no reply.
            activity?.runOnUiThread {
                if (isAppPage(webView.url)) webView.evaluateJavascript("$functionName(\"$promiseId\",\"$send,$nowMills,$key\")") {
                }
            }
        } catch ( ex: Exception ) {
            ex.printStackTrace()
        }
    }

    /**
     * Sends the event named by EVENTNAME. Every other key of the JSON, with its value, becomes an
     * event parameter.
     */
    @JavascriptInterface
    fun EVENTSet(data: String) {
        try {
            val events = JSONObject(data)
            val eventName = events.getString("EVENTNAME")
            // Putting null removes the EVENTNAME mapping from the JSON, so the name is not also
            // sent as a parameter.
            events.put("EVENTNAME", null)
            var param = hashMapOf<String, Any>()
            events.keys().forEach { key ->
                var value =events.get(key)
                param[key] = value
            }
            AnalyticsManager.sendEvent(eventName, param)
        } catch ( ex: Exception ) {
            ex.printStackTrace()
        }
    }

    /**
     * Sends the SHOWPAGE value as a screen view, except for "CAR_MENU". Nothing is sent when no
     * activity is attached.
     */
    @JavascriptInterface
    fun PVSet(pv: String) {
        try {
            var pageName = JSONObject(pv).getString("SHOWPAGE")
            activity?.apply {
                if (pageName != "CAR_MENU" ) {
                    AnalyticsManager.sendScreen(this, pageName)
                }
            }
        } catch ( ex: Exception ) {
            ex.printStackTrace()
        }
    }

    /**
     * info has the form "store,distance". The first field is registered as the best store through
     * MYSSRegistrationUpdateAPIConfig. When tsid is null, a dialog is shown and nothing is sent.
     */
    @JavascriptInterface
    fun MYSSSet(info: String) {
        val activity = activity
        (activity as? FirstStartUpActivity)?.setWaitView()
        val infoArray = info.split(",")
        val myss = infoArray[0]
        val distance = infoArray[1]
        if (AppInfomation.tsid == null) {
            activity?.let { a ->
                a.runOnUiThread {
                    (a as? FirstStartUpActivity)?.removeWaitView()
                    a.showTsidIsNullDialog()
                }
            }
            return
        }
        APIAccess.Access(MYSSRegistrationUpdateAPIConfig(0, 0,myss,true)) {
            // The result callback runs before the UI update below. bestMySSCd is set and next is
            // run on the UI thread after each response.
            MYSSSetResultCallback(activity, this, myss, distance, info)(it)
            activity?.runOnUiThread {
                AppInfomation.bestMySSCd = myss
                next?.invoke()
            }
        }
    }

    /**
     * Returns the car care tab's stack to its "root" entry, then selects the first tab and rewinds
     * that tab's stack the same way. A MyssSelectActivity host is simply finished.
     */
    @JavascriptInterface fun homeBack() {
        (activity as? MainActivity)?.apply {

            viewPager.currentFragment(MainActivity.CARCARE_INDEX)?.apply {
                childFragmentManager?.popBackStack("root", 0)
            }
            runOnUiThread {
                tabLayout.getTabAt(0)?.select()
                viewPager.currentFragment(0)?.apply {
                    childFragmentManager?.popBackStack("root", 0)
                }
            }
        }
        (activity as? MyssSelectActivity)?.finish()
    }

    /**
     * Pops one entry from the parent's child stack on the UI thread, which leaves this page.
     */
    @JavascriptInterface fun mypageBack() {
        activity?.runOnUiThread {
            parentFragment?.childFragmentManager?.popBackStack()
        }
    }

    /**
     * Opens the QR reader through MainActivity. The scanned text is then passed to the page
     * function named by the argument.
     */
    @JavascriptInterface fun setQRData(functionName: String)
    {
        (activity as? MainActivity)?.openQRRead {
            activity?.runOnUiThread {
                // The page gets the JSON text in single quotes; an apostrophe in it is escaped so it
                // cannot end the string (JSON's own backslash escapes never leave one unpaired).
                webView.evaluateJavascript("${functionName}('${it.replace("'", "\\'")}')") { result ->
                    println(result)
                }
            }
        }
    }

    /**
     * Opens the URL in an external app, but only while the current page passes isAppPage. That
     * check runs on the UI thread, where webView.url can be read.
     */
    @JavascriptInterface fun openBrowser( url: String) {

        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        activity?.runOnUiThread { if (isAppPage(webView.url)) startActivity(intent) }
    }

    /**
     * Sets loadCarCare to CarInspection before switching to the tab at index 2. The flag is set to
     * CarCare again on the next page finish in any fragment of this type.
     */
    @JavascriptInterface fun carcaretop() {
        (activity as? MainActivity)?.apply {
            AppInfomation.loadCarCare = AppInfomation.loadCarCareElement.CarInspection
            runOnUiThread {
                this.tabLayout.getTabAt(2)?.select()
            }
        }
    }

    /**
     * Runs on the main looper because it touches views. A true argument hides this fragment's own
     * header back button and passes true to displayBackAction.
     */
    @JavascriptInterface fun displayBack(isVislble: Boolean) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable {
            displayBackAction?.invoke(isVislble)
            header?.backButtonVisible( !isVislble )
        })
    }

    /**
     * Loads the store setting page with the location permission flag on (6) or off (7). When
     * displayBackAction exists, it first shows the back control and sets backUrl to the inspection
     * top page with the current parameters.
     */
    @JavascriptInterface fun changeMySs() {

        displayBackAction?.apply {
            invoke(true)
            backUrl ="${ENVIRONMENT.getWebviewDomein()}/inspectiontop?tsid=${AppInfomation.tsid}&popinfoid=${AppInfomation.popinfoID}&otoken=${AppInfomation.oneTimeToken}${AppInfomation.versioningParams()}"
        }
        activity?.runOnUiThread {
            configVisible?.invoke(false)
            webView.loadUrl(if (isLocationPermissionGranted()) myssSettingURL(6) else myssSettingURL(7))
        }
    }

    /**
     * Toggles between full brightness and the saved brightness. The first call saves the current
     * value. For example, 0.4 becomes 1.0 and isShine becomes true; the next call sets 0.4 back
     * and clears isShine.
     */
    @JavascriptInterface fun qrLight() {
        val activity = activity?: return
        val params: WindowManager.LayoutParams = activity.window.getAttributes()

        if (oldScreenBrightness == null) {
            oldScreenBrightness = params.screenBrightness
        }

        params.screenBrightness =  if ( isShine ) oldScreenBrightness?: 0f else 1f
        isShine = !isShine
        activity.runOnUiThread {
            activity.window.setAttributes(params)
        }
    }


    /**
     * Restores only while the window is forced bright, so it leaves a brightness the user never
     * changed alone.
     */
    @JavascriptInterface fun revertBrightness() {

        if (isShine && oldScreenBrightness != null) {
            val activity = activity?: return
            val params: WindowManager.LayoutParams = activity.window.getAttributes()
            params.screenBrightness = oldScreenBrightness?: 0f
            isShine = false
            activity.runOnUiThread {
                activity.window.setAttributes(params)
            }
        }
    }

    @JavascriptInterface fun firstflow() {
        this.next?.invoke()
    }

    /**
     * Records the first run as done in the default preferences before opening MainActivity, so
     * later launches can read that flag.
     */
    @JavascriptInterface fun gotohome() {
        PreferenceManager.getDefaultSharedPreferences(activity as Context)?.edit()?.putBoolean( firstRunKey, true)?.apply()
        startActivity(Intent(context, MainActivity::class.java))
    }


    /**
     * The page sends JSON with "url" and "return_flag". Inside FirstStartUpActivity, a new
     * fragment for the URL replaces the container and goes on the back stack. In other hosts, the
     * header back button first returns to firstUrl once and pops on the next press. Either way,
     * this WebView then also loads the URL.
     */
    @JavascriptInterface
    fun takeOverTransition(info: String) {
        try {
            val response = JSONObject(info)
            val url = response.getString("url")
            val backButton = response.getBoolean("return_flag")
            this.activity?.runOnUiThread{
                var isAction = false
                (activity as? FirstStartUpActivity)?.apply startUp@{
                    val transaction = this@WebViewFragment.fragmentManager?.beginTransaction()
                    transaction?.apply {
                        addToBackStack(null)
                        this.replace( R.id.container, getFragment(url))
                        this.commit()
                        // The back button is shown only when return_flag is false.
                        this@startUp.setTitle("情報引き継ぎ", !backButton)
                        isAction = true
                    }
                }
                if ( isAction === false) {
                    val header = this.view?.findViewById<NavigationHeader>(R.id.navigationHeader)
                    backUrl = this.firstUrl
                    header?.backButtonVisible( !backButton )
                    header?.setBackButtonAction {
                        backUrl?.apply {
                            loadURL(this)
                            backUrl = null
                        } ?: run {
                            parentFragment?.childFragmentManager?.popBackStack()
                        }
                    }
                }
                loadURL(url)
            }

        } catch ( e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * All four URL builders use the same steps. A path ending in "?" gets tsid, popinfo id and
     * one-time token added by ShapingUrlParam, and versioningParams() is appended at the end.
     */
    private fun getCarInspectionEstimateUrl() :String {
        var url = "${ENVIRONMENT.getWebviewDomein()}/redirectcar?"
        val param = context?.let{
            ShapingUrlParam(it)
        }
        url = param?.addTSIDforURL(url).toString()
        url = param?.addPopinfoIDforURL(url).toString()
        return param?.addOneTimeTokenforURL(url).toString() + AppInfomation.versioningParams()
    }

    private fun getCarLeaseUrl() : String {
        var url = "${ENVIRONMENT.getWebviewDomein()}/leasetop?"
        val param = context?.let{
            ShapingUrlParam(it)
        }
        url = param?.addTSIDforURL(url).toString()
        url = param?.addPopinfoIDforURL(url).toString()
        return param?.addOneTimeTokenforURL(url).toString() + AppInfomation.versioningParams()
    }

    private fun getCarInspectionCertificateUrl() :String{
        var url = "${ENVIRONMENT.getWebviewDomein()}/optionCarQr?"
        val param = context?.let{
            ShapingUrlParam(it)
        }
        url = param?.addTSIDforURL(url).toString()
        url = param?.addPopinfoIDforURL(url).toString()
        return param?.addOneTimeTokenforURL(url).toString() + AppInfomation.versioningParams()
    }
    
    private fun getCarInspectionUrl() : String {
        var url = "${ENVIRONMENT.getWebviewDomein()}/inspectiontop?"
        val param = context?.let{
            ShapingUrlParam(it)
        }
        url = param?.addTSIDforURL(url).toString()
        url = param?.addPopinfoIDforURL(url).toString()
        return param?.addOneTimeTokenforURL(url).toString() + AppInfomation.versioningParams()
    }


    /**
     * Opens store selection through MainActivity with setting URL 8 or 9, depending on the
     * location permission. The result is passed in single quotes to the page function whose name
     * is in selectedSs.
     */
    @JavascriptInterface
    fun addMySs(selectedSs:String) {
        val url = if (isLocationPermissionGranted()) myssSettingURL(8) else myssSettingURL(9)
        (activity as? MainActivity)?.addMySS(url) { result ->
           activity?.runOnUiThread {
               webView.evaluateJavascript("$selectedSs('$result')") { result ->
                   println(result)
               }
           }
        }
    }

    /**
     * With type "0", the saved best-store preference and AppInfomation.bestMySSCd are cleared and
     * the header back button is shown. Any other type goes to showSSSelectMap.
     */
    @JavascriptInterface fun deleteAccount(type: String) {
        if (type == "0") {
            activity?.apply {
               PreferenceManager.getDefaultSharedPreferences(this).edit().remove(BestMyssSelectPreferenceKey).apply()
               AppInfomation.bestMySSCd = ""
            }
            header?.backButtonVisible( true )
        } else {
            showSSSelectMap("")
        }
    }

    /**
     * Builds the card domain BCL1604.aspx URL from tsid, one-time token, authId and frm=top. It
     * pushes a fragment with a navigation bar onto the parent's root_frame, so back returns to the
     * current page.
     */
    private fun showSelectAppPayment() {
        val tsid = AppInfomation.tsid
        val oneTimeToken = AppInfomation.oneTimeToken
        val authId = AppInfomation.authId
        val fromScreen = "top"
        val url = "${ENVIRONMENT.getTheCardDomain()}/BCL1604.aspx?tsid=$tsid&ot=$oneTimeToken&authid=$authId&frm=$fromScreen"
        val callFragment = getFragment(url, true, resources.getString(R.string.text_app_payment_select))

        parentFragment?.childFragmentManager?.let { fragmentManager ->
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.root_frame, callFragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }


    /**
     * Must be set before onViewCreated. Only the factories set it, and nothing changes it
     * afterwards.
     */
    private var haveNavigationbar = false

    private var header: NavigationHeader? = null
    /**
     * Set when a BCL1604.aspx page finishes loading. It stays set for the lifetime of this
     * fragment.
     */
    private var isAppPayRegister : Boolean = false
    /**
     * Only getHouseCardFragment sets this. It makes onViewCreated show the house card variant of
     * the header.
     */
    private var isHouseCardHeader : Boolean = false

    companion object {

        /**
         * Links requestPermissions in onGeolocationPermissionsShowPrompt to the result handled in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_LOCATION_CODE = 564

        /**
         * Every factory also writes the URL into AppInfomation.firstUrl, so the global value
         * always belongs to the fragment created most recently. A null title keeps the default
         * empty title.
         */
        fun getFragment(url: String, haveNavigationBar: Boolean = false, title: String? = null, lateLoad: Boolean = false) = WebViewFragment().also {
            it.firstUrl = url
            it.haveNavigationbar = haveNavigationBar
            it.lateLoad = lateLoad
            AppInfomation.firstUrl = url
            title?.apply {
                it.title = this
            }
        }


        /**
         * Always has a navigation bar and loads at once. reload runs after the header back button
         * pops the stack.
         */
        fun getInspectionCertificateFragment(url: String, title: String? = null, reload: () -> Unit) = WebViewFragment().also {
            it.firstUrl = url
            it.haveNavigationbar = true
            it.lateLoad = false
            AppInfomation.firstUrl = url
            it.title = title ?: ""
            it.reloadMyPage = reload
        }

        fun getMyPageFragment(url: String, title: String? = null,
                              urlRequested : (url :String) -> Unit,
                              pageFinished : (url :String) -> Unit) = WebViewFragment().also {
            it.firstUrl = url
            it.haveNavigationbar = false
            it.lateLoad = false
            AppInfomation.firstUrl = url
            it.title = title ?: ""
            it.urlRequested = urlRequested
            it.pageFinished = pageFinished
        }
        fun getHouseCardFragment(url: String, haveNavigationBar: Boolean = false, title: String? = null, lateLoad: Boolean = false) = WebViewFragment().also {
            it.firstUrl = url
            it.haveNavigationbar = haveNavigationBar
            it.lateLoad = lateLoad
            AppInfomation.firstUrl = url
            title?.apply {
                it.title = this
            }
            it.isHouseCardHeader = true
        }
        fun getRegistSelectFragment(url: String, haveNavigationBar: Boolean = false, title: String? = null, lateLoad: Boolean = false, backClicked :() -> Unit, mailAddressRegistShowed: () -> Unit) = WebViewFragment().also {
            it.firstUrl = url
            it.haveNavigationbar = haveNavigationBar
            it.lateLoad = lateLoad
            AppInfomation.firstUrl = url
            title?.apply {
                it.title = this
            }
            it.backClicked = backClicked
            it.mailAddressRegistShowed = mailAddressRegistShowed
        }

        /**
         * A variant of getFragment whose configVisible callback is told whether the current page
         * is the car care top.
         */
        fun getFragment(url: String, haveNavigationBar: Boolean = false, title: String? = null, lateLoad: Boolean = false, configVisible : ((show: Boolean) -> Unit)? = null) = WebViewFragment().also {
            it.firstUrl = url
            it.haveNavigationbar = haveNavigationBar
            it.lateLoad = lateLoad
            AppInfomation.firstUrl = url
            title?.apply {
                it.title = this
            }
            it.configVisible = configVisible
        }

        /**
         * A variant used for flows whose page calls firstflow. back receives the page's
         * displayBack flag.
         */
        fun getFragment(url: String, haveNavigationBar: Boolean = false, title: String? = null, lateLoad: Boolean = false, next: (() -> Unit)? = null, back: ((hidden: Boolean) -> Unit)? = null) = WebViewFragment().also {
            it.firstUrl = url
            it.haveNavigationbar = haveNavigationBar
            it.lateLoad = lateLoad
            AppInfomation.firstUrl = url
            title?.apply {
                it.title = this
            }
            it.next = next
            it.displayBackAction = back
        }

        /**
         * Maps 0 to 9 onto store setting pages in pairs. Even values send gps=1 and odd values
         * send gps=0, and callers pick the even value when location permission is granted. The
         * pairs 0/1, 2/3, 4/5, 6/7 and 8/9 return to home, first, mypage, carcare and shaken
         * pages. Any other value keeps the default string.
         */
        fun myssSettingURL( param: Int) : String {
           var urlString = "https://s3-ap-northeast-1.amazonaws.com/example-static-dev/home_test.html"
           when (param) {
                0 -> urlString = "${ENVIRONMENT.getSSchangeDomain()}/bestmyss?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/home.html&gps=1&sh=0&ch=1"
                1 -> urlString = "${ENVIRONMENT.getSSchangeDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/home.html&gps=0&sh=0&ch=1"
                2 -> urlString = "${ENVIRONMENT.getSSchangeDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/first.html&gps=1&sh=0&ch=1&skip=1"
                3 -> urlString = "${ENVIRONMENT.getSSchangeDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/first.html&gps=0&sh=0&ch=1&skip=1"
                4 -> urlString = "${ENVIRONMENT.getSSchangeDomain()}/bestmyss?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/mypage.html&gps=1&sh=0&ch=1"
                5 -> urlString = "${ENVIRONMENT.getSSchangeDomain()}/bestmyss?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/mypage.html&gps=0&sh=0&ch=1"
                6 -> urlString = "${ENVIRONMENT.getSSchangeDomain()}/bestmyss?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/carcare.html&gps=1&sh=1&ch=1&btn=0"
                7 -> urlString = "${ENVIRONMENT.getSSchangeDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/carcare.html&gps=0&sh=1&ch=1&btn=0"
                8 -> urlString = "${ENVIRONMENT.getSSchangeShakenDomain()}/bestmyss?tsid=&furl=${ENVIRONMENT.getWebviewDomain_shaken()}/shaken.html&gps=1&sh=1&ch=1&btn=1"
                9 -> urlString = "${ENVIRONMENT.getSSchangeShakenDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_shaken()}/shaken.html&gps=0&sh=1&ch=1&btn=1"
                else -> when (ENVIRONMENT) {
                    EnvironmentSetting.STG -> {}
                    else -> {}
                }
           }
            return urlString
        }
    }
}
