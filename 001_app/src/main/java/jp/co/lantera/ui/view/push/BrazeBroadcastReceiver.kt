/*
 * Intercepts Braze push broadcasts and, for opened notifications, records the "uri" extra in
 * AppPreferences before letting Braze route the user.
 */
package jp.co.lantera.ui.view.push

import app.engagement.AppPreferences
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.braze.push.BrazeNotificationUtils
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class BrazeBroadcastReceiver: BroadcastReceiver(){

    /////////////////////////////////////////////////////////////////////////
    // override
    /////////////////////////////////////////////////////////////////////////

    // brazeからのpush通知に対応
    override fun onReceive(context: Context, intent: Intent) {
        LogInstrumentation.d("Braze", "BrazeBroadcastReceiver.onReceive intent.action:" + intent.action)
        // Received and deleted broadcasts do nothing, and any other action is ignored.
        when (intent.action) {
            "com.braze.push.intent.NOTIFICATION_RECEIVED",
            "com.braze.push.intent.NOTIFICATION_DELETED" -> {
            }
            "com.braze.push.intent.NOTIFICATION_OPENED" -> {
                var targetIntent = intent
                // The uri extra picks the case. Null sets tsidFlag and keeps the original intent.
                // An "http" prefix goes to tsid and a "mailto:" prefix goes to userId, and both
                // then route with an empty Intent. Any other value is routed unchanged and nothing
                // is stored.
                val urlInfo = intent.getStringExtra("uri")
                if (urlInfo == null) {
                    AppPreferences.tsidFlag = true
                }else if (urlInfo.startsWith("http")) {
                    AppPreferences.tsid = urlInfo
                    targetIntent = Intent()
                }else if (urlInfo.startsWith("mailto:")){
                    AppPreferences.userId = urlInfo
                    targetIntent = Intent()
                }

                BrazeNotificationUtils.routeUserWithNotificationOpenedIntent(context, targetIntent)
            }
        }
    }
}
