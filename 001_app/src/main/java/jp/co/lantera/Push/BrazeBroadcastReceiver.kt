/*
 * Handles Braze push broadcasts but acts only when a notification is opened. A web or mailto link
 * in the "uri" extra is saved to AppInfomation, and the intent is swapped for an empty one before
 * Braze routing. If the extra is missing, a flag is set instead.
 */
package jp.co.lantera.Push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.braze.push.BrazeNotificationUtils

import jp.co.lantera.common.AppInfomation

class BrazeBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        var intent = intent

        when (action) {
            "com.braze.push.intent.NOTIFICATION_RECEIVED" -> {
            }
            "com.braze.push.intent.NOTIFICATION_OPENED" -> {
                val url = intent.getStringExtra("uri")

                if (url == null) {
                    AppInfomation.isShowNotificationForBraze = true
                }
                else{

                    if (url.startsWith("http")) {
                        AppInfomation.webPageUrlForBraze = url
                        // Routing now gets an Intent without the original extras. Links with any
                        // other scheme keep the original intent.
                        intent = Intent()
                    }
                    else if (url.startsWith("mailto:")) {
                        AppInfomation.mailForBraze = url
                        intent = Intent()
                    }
                }

                BrazeNotificationUtils.routeUserWithNotificationOpenedIntent(context, intent);

            }
            "com.braze.push.intent.NOTIFICATION_DELETED" -> {
            }
        }
    }



}
