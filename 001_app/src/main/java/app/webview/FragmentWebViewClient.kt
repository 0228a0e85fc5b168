package app.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.callbacks2.SplashDialogClickListener
import androidx.lifecycle.lifecycleScope
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.R
import kotlinx.coroutines.launch

internal class FragmentWebViewClient(
    private val fragment: BaseWebFragment
) : WebViewClient() {

    /**
     * Set only for main-frame errors and cleared only in onPageFinished, so one failed load hides
     * the WebView for exactly one page finish.
     */
    private var hasError = false

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // view.url is still the current page here; the log on the next line shows the navigation
        // target.
        LogInstrumentation.v(javaClass.name, "handleOverrideUrlLoading before : ${view.url}")
        val url = request.url
        LogInstrumentation.v(fragment::class.java.name, "handleOverrideUrlLoading after : $url")
        val urlString = url.toString()

        when {
            urlString.startsWith("tel:") -> {
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(urlString)
                }
                try {
                    fragment.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    LogInstrumentation.e("WebView", "No activity for tel link", e)
                }
                // Returns true even when no dialer exists, so the WebView never tries to load a
                // tel: URL itself.
                return true
            }
            urlString.startsWith("mailto:") -> {
                // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle sending
                // to an address.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(urlString)
                }
                try {
                    fragment.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    LogInstrumentation.e("WebView", "No activity for mail link", e)
                }
                return true
            }
            urlString.startsWith("intent://") -> {
                try {
                    val intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                    // Adding BROWSABLE and clearing component and selector makes resolution depend
                    // on action, data and category alone, not on a class named inside the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    val packageManager = fragment.context?.packageManager
                    // A null packageManager (fragment detached) is treated like an unresolved
                    // intent and goes to the fallback branch.
                    if (packageManager?.let { intent.resolveActivity(it) } != null) {
                        fragment.startActivity(intent)
                        return true
                    } else {
                        // No activity resolves the intent: load its fallback URL in the WebView
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        // If there is no browser_fallback_url extra, nothing loads, but true is
                        // still returned, so the navigation simply stops.
                        fallbackUrl?.let { fragment.webView.loadUrl(it) }
                        return true
                    }
                } catch (e: Exception) {
                    LogInstrumentation.e("WebView", "Failed to parse intent", e)
                }
            }
            urlString.startsWith("carlifesquare://") -> {
                // Runs in the view lifecycle's scope, so the coroutine is cancelled when the view
                // is destroyed. viewLifecycleOwner throws if the fragment has no view.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.openUrl(urlString)
                }
                return true
            }
        }

        // http, https and every other unmatched scheme load inside the WebView.
        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (url != null) {
            LogInstrumentation.v(javaClass.name, "onPageStarted url:$url")
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        LogInstrumentation.v(javaClass.name, "onPageFinished called")
        // Example: an error on the main document sets hasError, so the page finish that follows
        // makes the WebView INVISIBLE and resets the flag. The next successful load then shows it
        // again.
        fragment.webView.visibility = if (hasError) {
            hasError = false
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        LogInstrumentation.e(javaClass.name, "onReceivedError called error: $error")
        request?.let {
            // Failures of images, scripts or frames are only logged. Only the main document
            // triggers the dialog and hides the WebView.
            if (it.isForMainFrame) {
                hasError = true
                fragment.showMessage(
                    fragment.getString(R.string.alert_failed_to_connect),
                    SplashDialogClickListener(2, fragment)
                )
            }
        }
    }
}
