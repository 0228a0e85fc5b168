/*
 * Intercepts each link navigation in a web view and, by returning true in both branches, never
 * lets the WebView load it. Mode 0 expects a NotificationDetailActivity: it opens the URL through
 * an ACTION_VIEW intent and counts down the activity's state. Any other mode expects a
 * NotificationDetailIntecActivity and turns the tap into a home data request.
 */
package app.notification2

import android.app.Activity
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import request.HomeRequest
import app.engagement.AppPreferences
import app.image.DialogRunnable
import app.webview.ViewAttachRunnable
import app.ui.ActivityRunnable
import jp.co.lantera.ui.view.notification.detail.NotificationDetailActivity
import jp.co.lantera.ui.view.notification.detail.NotificationDetailIntecActivity
import app.util.AppUtils

class NotificationWebViewClient(private val mode: Int, private val activity: Activity) :
    WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) : Boolean {

        if (mode == 0) {
            val uri = request.url
            val ii = Intent(Intent.ACTION_VIEW, uri)
            (activity as NotificationDetailActivity).startActivity(ii)

            // Each intercepted link lowers state by 1, and at zero or below an ActivityRunnable of
            // kind 2 goes to the UI thread, so for example a state of 1 drops to 0 and triggers
            // it.
            activity.state = activity.state.minus(1)
            if (activity.state <= 0) {
                activity.runOnUiThread(ActivityRunnable(2, activity))
            }
            return true
        } else {
            (activity as NotificationDetailIntecActivity).pendingCount = activity.pendingCount.plus(1)

            // Mode 1 counts one more pending load and attaches the loading overlay if none is shown. Without a tsid
            // it shows a dialog instead of requesting the home data.
            if (activity.overlay == null) {
                activity.runOnUiThread(ViewAttachRunnable(activity, 1))
            }
            if (AppPreferences.tsid == null) {
                activity.runOnUiThread(DialogRunnable(0, activity))
            } else {
                // The home response is passed to ScreenActionLambda with mode 3.
                AppUtils.execute(HomeRequest(1), ScreenActionLambda(activity, 3))
            }
            activity.hideOverlay()
            return true
        }
    }
}
