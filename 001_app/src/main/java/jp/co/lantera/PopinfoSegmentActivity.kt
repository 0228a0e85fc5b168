/*
 * Shows a segment web page for this device's popinfo ID and relays analytics sent by that page's
 * script. onCreate builds the URL from the environment's segment base and binds the layout's
 * WebView onto a WebViewFragment. It then exposes this activity to scripts as Android and installs
 * a client that hides the loading view when a page finishes. EVENTSet and PVSet are the script
 * entry points; each catches parse failures and prints the stack trace.
 */
package jp.co.lantera

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.CommonActivity
import jp.quavalor.popinfo.sdk.Popinfo
import org.json.JSONObject
import unnamed.ENVIRONMENT

class PopinfoSegmentActivity : CommonActivity() {
    lateinit var webViewFragment: WebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.popinfo_segment)
        // セグメント取得
        val popinfoID =  Popinfo.getPopinfoId(this)
        // The popinfo ID fills the %s, giving the segment base followed by the ID and a trailing
        // slash.
        val segmentURL = String.format(ENVIRONMENT.getSegmentURL() +  "%s/", popinfoID)

        webViewFragment = WebViewFragment.getFragment(segmentURL, false)
        webViewFragment.webView = findViewById(R.id.webview_segment)
        webViewFragment.webView.settings.javaScriptEnabled = true
        webViewFragment.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webViewFragment.webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // Registering this activity makes its @JavascriptInterface methods callable from page
        // script as window.Android, and the framework runs them off the main thread.
        webViewFragment.webView.addJavascriptInterface(this, "Android")
        webViewFragment.webView.loadUrl(segmentURL)
        webViewFragment.webView.setWebViewClient(object : WebViewClient() {

            // Every navigation the page starts is consumed by returning true. Unless the URL
            // string is exactly end.html, the activity finishes.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                super.shouldOverrideUrlLoading(view, request)
                val url: String = request.url.toString()
                if (!TextUtils.equals(url, "end.html")) {
                    finish()
                }
                return true
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (!TextUtils.equals(url.toString(), "end.html")) {
                    finish()
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Once any page completes, the loading overlay is removed and the WebView is
                // revealed.
                findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                view?.visibility = View.VISIBLE
            }
        })
        webViewFragment.webView.loadUrl(segmentURL)
    }

    override fun onResume() {
        super.onResume()
        checkTakeOver()
    }

    @JavascriptInterface
    fun EVENTSet(data: String) {
        try {
            // Copies every field except the event name into the attribute map, because putting
            // null removes EVENTNAME from the object. For {"EVENTNAME":"tap","id":3}, event tap is
            // sent with {id=3}. A missing EVENTNAME or bad JSON lands in the catch and nothing is
            // sent.
            val jsonObject = JSONObject(data)

            val event_name = jsonObject.getString("EVENTNAME")

            jsonObject.put("EVENTNAME", null)

            val eventAttr: MutableMap<String, Any> = HashMap()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = jsonObject.get(key)
                eventAttr[key] = value
            }

            AnalyticsManager.sendEvent(event_name, eventAttr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun PVSet(pv: String) {

        try {
            // SHOWPAGE becomes the screen name; a payload without it throws in getString and
            // nothing is sent.
            val jsonObject = JSONObject(pv)

            val show_page = jsonObject.getString("SHOWPAGE")

            AnalyticsManager.sendScreen(this, show_page, "Test")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
