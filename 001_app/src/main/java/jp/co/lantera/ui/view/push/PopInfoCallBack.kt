/*
 * Overrides Popinfo SDK callbacks. Tapped messages open MainActivity, and incoming pushes are
 * built into notifications on the app's own channel. Opt-in and token registration each announce a
 * "getDeviceIDEvent" local broadcast. The in-app message and id callbacks only log or defer to the
 * base class.
 */
package jp.co.lantera.ui.view.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import preferences.PreferenceUtils
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.R
import jp.co.lantera.ui.view.MainActivity
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage

/**
 * Callback のオーバーライド
 */
@Instrumented
class PopInfoCallBack: PopinfoBaseCallback() {
    override fun onGotPopinfoId(context: Context, popinfoId: String) {
        super.onGotPopinfoId(context, popinfoId)
    }

    override fun onInappMessageAppeared(
        context: Context?,
        event: String?,
        sections: String?,
        inappMessage: PopinfoInappMessage?
    ): Boolean {
        LogInstrumentation.d(PopInfoCallBack::class.java.name, "onInappMessageAppeared: event:" + event + ", category:" + sections + ", inappMessage.messageId:" + (inappMessage?.messageId ?: "null"))
        return super.onInappMessageAppeared(context, event, sections, inappMessage)
    }

    override fun onInfoTapAction(context: Context?, popinfoMessageId: Long, action: String?, returnIntent: Intent?): Boolean {
        LogInstrumentation.i(PopInfoCallBack::class.java.name, "onInfoTapAction $returnIntent")
        if (context != null) {
            // FLAG_ACTIVITY_NEW_TASK is required because the callback's context need not be an
            // Activity. The message id travels as the "popinfoMessageID" extra.
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("popinfoMessageID", popinfoMessageId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        // Returns false whenever MainActivity was started, and true only when context is null.
        return context == null
    }

    override fun onNotificaitonAppeared(context: Context, msgId: String, popupMsg: String, bitmap: Bitmap?, pendingIntent: PendingIntent): Notification {
        LogInstrumentation.d(PopInfoCallBack::class.java.name, "onNotificaitonAppeared: msgId:" + msgId + ", popupMsg:" + popupMsg)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager  // 通知管理ORをインスタンス化
        // チャンネルの削除
        val channel = nm.getNotificationChannel("sample_notification")
        if (channel != null) {
            nm.deleteNotificationChannel("sample_notification")  // 通知チャンネルを削除（変更不可のため）
        }
        // チャンネルの作成
        nm.createNotificationChannel(  // 通知チャンネルを作成
            NotificationChannel(
                "carlifesquare_notification",
                context.getString(R.string.notificationChannel),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        // The builder must use the channel id just created. The title reuses the channel name
        // string, the text is popupMsg, and the SDK's pendingIntent runs on tap, after which
        // autoCancel dismisses the notification.
        val builder  = NotificationCompat.Builder(context, "carlifesquare_notification")  // 引数でチャンネルを渡す
        builder.setTicker(popupMsg)
        builder.setContentText(popupMsg)
        builder.setContentTitle(context.getString(R.string.notificationChannel))
        builder.setColor(context.getColor(R.color.black))
        builder.setSmallIcon(R.mipmap.push_small_icon)
        builder.setAutoCancel(true)
        builder.setContentIntent(pendingIntent)
        return builder.build()
    }

    override fun onOptInEnded(context: Context, cancel: Boolean, temp: Boolean) {
        super.onOptInEnded(context, cancel, temp)
        val prefs: SharedPreferences? = PreferenceUtils.getPreferences(context)
        // OPTINKEY is stored as true even when the user cancelled, and a null preferences object
        // skips the write.
        prefs?.edit()?.putBoolean("OPTINKEY", true)?.apply()
        if (!cancel) {
            val intent = Intent("getDeviceIDEvent")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    override fun onTokenRegistered(context: Context, token: String) {
        // This sends the same action as a completed opt-in, so a receiver can get
        // "getDeviceIDEvent" from both paths.
        val intent = Intent("getDeviceIDEvent")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
