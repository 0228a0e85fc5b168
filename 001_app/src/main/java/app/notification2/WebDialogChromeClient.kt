/*
 * Customizes how the notification detail WebView handles page script output and dialogs. Console
 * messages go to the log, and confirm() becomes a native dialog tied to the page's pending result.
 * alert() and prompt() are left to the WebView's default handling.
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
import jp.co.lantera.ui.view.notification.detail.NotificationDetailIntecActivity

class WebDialogChromeClient(private val activity: NotificationDetailIntecActivity) : WebChromeClient() {

    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        val text = message?.message()
        val lineNumber = message?.lineNumber()
        val sourceId = message?.sourceId()
        val msg = "$text -- From line $lineNumber of $sourceId"
        LogInstrumentation.d(WebDialogChromeClient::class.java.name, msg)
        return super.onConsoleMessage(message)
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return false
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        AlertDialog.Builder(activity)
                .setTitle("javascriptAlert")
                .setMessage(message)
                .setPositiveButton(17039370, JsResultClickListener(result, 4))
                .setNegativeButton(17039360, JsResultClickListener(result, 5))
                .create()
                .show()
        // Returning true tells WebView that this client owns result, so the page's confirm() call
        // stays pending until a dialog listener settles it.
        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        return false
    }
}
