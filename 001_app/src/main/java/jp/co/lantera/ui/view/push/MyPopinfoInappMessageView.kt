/*
 * Extends Popinfo's in-app message view to rebroadcast tapped action URLs inside the app and to
 * keep the "testFlag" preference in step with how the view was left.
 */
package jp.co.lantera.ui.view.push

import app.engagement.AppPreferences
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.quavalor.popinfo.sdk.PopinfoInappMessageView

@Instrumented
class MyPopinfoInappMessageView : PopinfoInappMessageView() {

    @JvmField
    var openUrlTapped = false

    override fun onInappMessageTapAction(actionUrl: String?) {
        super.onInappMessageTapAction(actionUrl)
        LogInstrumentation.d(MyPopinfoInappMessageView::class.java.name, "onInappMessageTapAction: actionUrl:" + actionUrl)
        if (actionUrl != null) {
            if (actionUrl.startsWith("carlifesquare://openurl?url=")) {
                // Once set, this stays true for this instance, so onPause skips writing true and
                // the false saved on the tap stands.
                openUrlTapped = true
            }
        }

        AppPreferences.save(false, "testFlag")
        if (actionUrl != null) {
            // LocalBroadcastManager delivers "inAppMessageEvent" only to receivers in this
            // process.
            val intent = Intent("inAppMessageEvent")
            intent.putExtra("url", actionUrl)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        if (!openUrlTapped) {
            AppPreferences.save(true, "testFlag")
        }
    }
}
