/*
 * Routes browser-chrome events from a BaseWebFragment's WebView: it logs page titles and console
 * output, grants geolocation and camera access after checking Android runtime permissions, and
 * shows its own dialog for JavaScript confirm() while leaving alert() and prompt() to the default.
 * Camera access runs in two steps: onPermissionRequest parks the request in pendingRequest and
 * starts permissionLauncher, and that launcher's result callback grants and clears it. Geolocation
 * instead hands its reply to fragment.navigator and starts the fragment's fileChooserLauncher.
 * permissionLauncher is registered during construction, and Fragment.registerForActivityResult
 * must run before the fragment is created, so the client has to be built early in the fragment's
 * lifecycle.
 */
package app.webview

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.MainApplication

internal class FragmentWebChromeClient(
    private val fragment: BaseWebFragment  // The Fragment hosting the WebView
) : WebChromeClient() {

    /**
     * Holds the camera request that is waiting for the runtime permission dialog. Only one request
     * is kept, so a second request made before the result arrives replaces the first.
     */
    var pendingRequest: PermissionRequest? = null
    private val permissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Grants every resource the page listed in the request, not only the camera. When
            // permission is denied, nothing is called on the request.
            pendingRequest?.grant(pendingRequest!!.resources)
        }
        // Cleared whether or not permission was granted, so a later result cannot act on a stale
        // request.
        pendingRequest = null
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        LogInstrumentation.d(
            "WebViewTitle",  // Tag for filtering logs
            "Page Title: $title"
        )
    }

    /**
     * When consoleMessage is null, every safe call yields null and Kotlin string concatenation
     * prints it, giving "null -- From line null of null".
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Log console messages for debugging
        val message = consoleMessage?.message() + " -- From line " +
                consoleMessage?.lineNumber() + " of " + consoleMessage?.sourceId()
        LogInstrumentation.d(javaClass.name, message)
        return super.onConsoleMessage(consoleMessage)
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        // Checks through the application context, so the result does not depend on the fragment
        // still being attached.
        val fineLocationGranted = ContextCompat.checkSelfPermission(
            MainApplication.shared.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (fineLocationGranted != PackageManager.PERMISSION_GRANTED) {
            // The WebView's callback is deferred by storing it in fragment.navigator. A second
            // prompt that arrives before the result replaces the stored lambda.
            fragment.navigator = {
                // Answer the pending geolocation prompt once the permission request returns
                callback?.invoke(origin, true, false)
            }
            // Passes the permission as an array, so fileChooserLauncher must be a launcher that
            // takes a String array.
            fragment.fileChooserLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        } else {
            // Permission already granted, invoke the callback
            callback?.invoke(origin, true, false)
        }
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        return false  // Returning false will show the default Android dialog
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        return false  // Returning false will show the default Android dialog
    }

    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        // JsResultClickListener kind 0 calls result.confirm() and kind 1 calls result.cancel(), so
        // the page's confirm() returns true for OK and false for Cancel.
        AlertDialog.Builder(fragment.activity)
            .setTitle("javascriptAlert")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, JsResultClickListener(result, 0))
            .setNegativeButton(android.R.string.cancel, JsResultClickListener(result, 1))
            .create()
            .show()

        return true  // Returning true prevents the default dialog from showing
    }

    /**
     * Acts only on RESOURCE_VIDEO_CAPTURE. A request without it gets neither grant nor deny from
     * this method.
     */
    override fun onPermissionRequest(request: PermissionRequest) {
        // The !! throws if the request has no resources array.
        for (resource in request.resources!!) {
            if (resource == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                // If the fragment is detached, activity is null and permissionStatus becomes null.
                // Null is not PERMISSION_GRANTED, so that case takes the launch path.
                val permissionStatus =
                    fragment.activity?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA) }
                if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                    permissionLauncher.launch(Manifest.permission.CAMERA)
                    // The launcher's result is delivered later on the main thread, so storing the
                    // request after launch still happens before the callback reads it.
                    pendingRequest = request
                } else {
                    // Grants the full resources list, including any non-video entries that were in
                    // the same request.
                    request.grant(request.resources)
                }
            }
        }
    }
}
