/*
 * Reacts to popinfo SDK events. Token registration and a declined opt-in both send
 * getDeviceIDEvent as a local broadcast, and the end of opt-in stores optinKey as true.
 * Notifications are built on the carlifesquare_notification channel, and a tapped message opens
 * SplashActivity with its id. On Android O and later the channel is created, and an older one
 * removed, before the builder uses that channel ID.
 */
package jp.co.lantera.Push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import jp.co.lantera.R
import jp.co.lantera.SplashActivity
import jp.co.lantera.common.getDeviceIDEvent
import jp.co.lantera.common.optinKey
import jp.co.lantera.common.popinfoMessageID
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage

class PopInfoCallBack : PopinfoBaseCallback()
{
    override fun onTokenRegistered(context: Context, id: String) {
        // デバイスIDを取得したことをアプリに伝える

        run {
            val intent = Intent(getDeviceIDEvent)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    override fun onGotPopinfoId(context: Context, id: String) {
        super.onGotPopinfoId(context, id)
    }

    override fun onOptInEnded(context: Context, optIn: Boolean, optInResult: Boolean) {
        super.onOptInEnded(context, optIn, optInResult)

        var pre = PreferenceManager.getDefaultSharedPreferences(context)
        // optinKey is stored as true whatever optIn and optInResult were, so it marks that the
        // opt-in flow ended, not what the answer was.
        pre?.edit()?.putBoolean(optinKey, true)?.apply()

        // A declined opt-in also sends getDeviceIDEvent, so receivers waiting for that event are
        // notified in this case too.
        if(!optIn){
            val intent = Intent(getDeviceIDEvent)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    override fun onNotificaitonAppeared(
        context: Context,
        id: String,
        message: String,
        icon: Bitmap?,
        action: PendingIntent
    ): Notification {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Notification Channel ID
            val CHANNEL_ID = "carlifesquare_notification"
            val CHANNEL_NAME = "CarlifeSquare"
            // Remove the previously used channel
            val OLD_CHANNEL_ID = "sample_notification"
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The old channel is deleted only if it still exists.
            if (manager.getNotificationChannel(OLD_CHANNEL_ID) != null) manager.deleteNotificationChannel(
                OLD_CHANNEL_ID
            )
            // Creating a channel whose ID already exists is allowed, so this can run for every
            // notification.
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // This must match CHANNEL_ID above, or on O and later the notification would target a
        // channel that was never created.
        val template = "carlifesquare_notification"
        val builder = NotificationCompat.Builder(context, template)
        builder.setTicker(
            message
        )
        builder.setContentText(
            message
        )
        builder.setContentTitle(
            "CarlifeSquare"
        )
        builder.setColor(
            ContextCompat.getColor(
                context,
                R.color.textBlack
            )
        )
        builder.setSmallIcon(
            R.drawable.popinfo_notification_icon
        )
        builder.setAutoCancel(true)
        // A tap runs the PendingIntent supplied by the SDK, and setAutoCancel removes the
        // notification at that moment.
        builder.setContentIntent(action)
        val notification = builder.build()

        return notification
    }

    override fun onInappMessageAppeared(
        context: Context?,
        event: String?,
        category: String?,
        inappMessage: PopinfoInappMessage?
    ): Boolean {
        return super.onInappMessageAppeared(context, event, category, inappMessage)
    }

    override fun onInfoTapAction(context: Context?, id: Long, src: String?, payload: Intent?): Boolean {

        println("FCMServise ${payload}")
        if (context != null) {
            // If pop-up message is clicked
            var intent = Intent(context, SplashActivity::class.java)
            intent.putExtra(popinfoMessageID, id);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        // Returns true only when context is null; when there is a context, SplashActivity has
        // already been started here.
        return context == null;
    }
}
