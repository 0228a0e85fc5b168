/*
 * Relays any received broadcast to the splash screen, which continues with its post-device-token
 * step.
 */
package jp.co.lantera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class GoNextReceiver(private val activity: SplashActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        activity.getDeviceTokenAfter()
    }
}
