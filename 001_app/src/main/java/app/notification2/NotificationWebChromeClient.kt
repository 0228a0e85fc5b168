/*
 * Adjusts the JavaScript dialogs and console output of a web view on the notification detail
 * screen. Console messages go to a debug log with their line and source. confirm() shows a native
 * OK/Cancel dialog whose buttons answer the page through JsResultClickListener, and alert and
 * prompt return false, leaving them to the WebView's default handling.
 */
package app.notification2

import android.app.AlertDialog
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.webview.JsResultClickListener
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.ui.view.notification.detail.NotificationDetailActivity

class NotificationWebChromeClient(private val activity: NotificationDetailActivity?) : WebChromeClient() {
    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        LogInstrumentation.d(NotificationWebChromeClient::class.java.name, "${message?.message()} -- From line ${message?.lineNumber()} of ${message?.sourceId()}")
        return super.onConsoleMessage(message)
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return false
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        AlertDialog.Builder(activity)
            .setTitle("javascriptAlert")
            .setMessage(message)
            .setPositiveButton(
                android.R.string.ok,
                JsResultClickListener(result, 2)
            )
            .setNegativeButton(
                android.R.string.cancel,
                JsResultClickListener(result, 3)
            )
            .create()
            .show()
        // Returning true tells the WebView that this code owns the confirm, so the page's script
        // stays blocked until one of the two listeners answers result.
        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        return false
    }
}
