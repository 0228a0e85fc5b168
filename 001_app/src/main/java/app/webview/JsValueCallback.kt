/*
 * Receives the result of evaluateJavascript. Kind 0 expects a BaseWebFragment target and handles
 * the back-script result; every other kind only logs the value.
 */
package app.webview

import android.webkit.ValueCallback
import com.newrelic.agent.android.instrumentation.LogInstrumentation

internal class JsValueCallback(
    private val kind: Int,
    private val target: Any
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        when (kind) {
            0 -> {
                // Throws ClassCastException if kind 0 is paired with any other target type.
                val fragment = target as BaseWebFragment
                // Only the quoted string from the script counts as "no backAction". An unquoted
                // JavaScript null or any other value is treated as executed.
                if (value == "\"null\"") {
                    if (fragment.webView.canGoBack()) {
                        fragment.webView.goBack()
                    } else {
                        LogInstrumentation.i(
                            fragment.javaClass.name,
                            "No more history to go back."
                        )
                        // Reached when the page has no backAction and the WebView has no history
                        // left.
                        fragment.onWebViewReady()
                    }
                } else {
                    LogInstrumentation.i(fragment.javaClass.name, "Executed backAction")
                }
            }
            else -> LogInstrumentation.v(target.javaClass.name, value)
        }
    }
}
