/*
 * Handles C2DM/GCM push registration and turns each received push message into what the user sees.
 * checkC2dmAvailable and registerC2dm build the same REGISTER service intent aimed at the
 * com.google.android.gsf package. The first only asks the package manager whether a service
 * answers that intent and stores the answer. The second schedules the C2DM_RETRY alarm and then
 * starts the service. handleC2dmMessage takes one message through a fixed sequence of steps gated
 * by PreferenceStore flags: it tracks the message, filters it, updates the widget, shows the popup
 * and posts the notification, and the app callback from CallbackDispatcher can veto or replace the
 * popup and notification steps.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Set;

import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * C2DM(GCM)メッセージ処理のユーティリティ.
 */
public final class C2dmHandler
{
    //--------------------------------------------------------------------------------
    // 公開のメソッド
    //--------------------------------------------------------------------------------

    /**
     * C2DMの受信端末かチェックします.
     * @param context コンテキスト
     * @return 受信端末の場合に true
     */
    static boolean checkC2dmAvailable(Context context) {
        // The intent is only resolved, never started, so this check sends no registration. The
        // device counts as a receiver when at least one service matches.
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", ManifestConfig.getMetaString(context, "POPINFO_SENDER_ID"));
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        boolean available = (list != null && list.size() > 0);  // 受信端末
        PreferenceStore.setC2dmAvailable(context, available);
        return available;
    }

    /**
     * C2DMの登録処理を開始します.
     * @param context コンテキスト
     */
    public static void registerC2dm(Context context) {
        // C2DMレジストレーションタイムアウト定期実行
        PopinfoUtils.scheduleRepeatingAlarm(context, "jp.quavalor.popinfo.sdk.intent.C2DM_RETRY", -1L, -1L);

        // C2DM登録通信処理
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The C2DM_RETRY alarm scheduled just above stays in place as the timeout for this
        // request. The registration result does not come back from this call.
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", ManifestConfig.getSenderId(context));
        context.startService(intent);
    }

    /**
     * C2DMメッセージの処理をします.
     * <p>取得したメッセージを画面表示します.</p>
     * <p>ロック画面/通知欄のアイコンを表示します.</p>
     * <p>アラームを鳴らします.</p>
     * @param context コンテキスト
     * @param message C2DMメッセージ
     */
    static void handleC2dmMessage(Context context, Intent message) {
        // The log line appears only when debug mode is on. Processing continues either way.
        if (Popinfo.isDebugEnabled(context)) {
            Log.i("popinfo", "C2DM message received");
        }

        // ESC置換処理
        Bundle extras = message.getExtras();
        // Each String extra is written back onto the message with CRLF turned into LF, so "a\r\nb"
        // becomes "a\nb". Non-String extras are left alone. Every later step, including the extras
        // copied into the widget and popup intents, sees the converted text. The code assumes the
        // message carries extras.
        Set<String> keySet = extras.keySet();
        for (String key : keySet) {
            Object value = extras.get(key);
            if (value instanceof String) {
                message.putExtra(key, ((String) value).replace("\r\n", "\n"));
            }
        }

        // Pushイベント記録
        String id = message.getStringExtra("id");
        // The receive event is recorded before the enabled check, so it is logged even when push
        // is turned off.
        EventTracking.addEventTracking(context, "_push.receive", EventTracking.encodeParam("id", id));

        if (!PreferenceStore.readBoolean(context, "popinfo_enabled")) {
            return;
        }

        // C2DMを利用不可にする
        if ("TILTOWAITO".equals(message.getStringExtra("magic"))) {
            // A message whose magic extra equals the fixed marker marks C2DM unavailable and
            // schedules the get-info alarm with 0. It then stops, so nothing is shown.
            PreferenceStore.setC2dmAvailable(context, false);
            PopinfoUtils.scheduleGetInfoAlarm(context, 0L);
            return;
        }

        // メッセージの受信キャッシュ
        if (PreferenceStore.readBoolean(context, "popinfo_c2dm_available")) {
            // This runs only while C2DM is marked available. It clears the messages-received flag
            // and broadcasts UPDATE_LIST limited to this app's package. Because it comes before
            // the duplicate check, a repeated message still triggers it.
            PreferenceStore.setMessagesReceived(context, false);
            Intent intent = new Intent("jp.quavalor.popinfo.sdk.intent.UPDATE_LIST");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }

        // 重複チェック
        String latest = PreferenceStore.readStringOr(context, "popinfo_recent_messages", "\t");
        String separator = "\t";
        if (latest.indexOf(separator + id + separator) >= 0) {
            return;
        }
        String recent = separator + id + latest;
        // Newest ids sit at the front, so cutting the string to 1024 chars drops the oldest ids.
        // The cut may leave a partial id at the end.
        if (recent.length() > 1024) {
            recent = recent.substring(0, 1024);
        }
        PreferenceStore.writeString(context, "popinfo_recent_messages", recent);

        // ウィジェット更新をサービスに依頼
        {
            // The widget update runs for every new message, silent ones included, and carries all
            // of the message's extras.
            Intent intent = new Intent(context, PopinfoService.class);
            intent.setAction("jp.quavalor.popinfo.sdk.intent.UPDATE_WIDGET");
            intent.putExtras(message.getExtras());
            context.startService(intent);
        }

        // サイレント
        if (null != message.getStringExtra("silent")) return;

        // Any non-null silent extra, even an empty one, ends processing before this line: no
        // popup, notification, popup event or push callback follows. The decoded text is reused
        // for the popup callback, the ticker and the content text.
        String text = PopinfoUtils.decodeText(message.getStringExtra("message"));

        // ポップアップ画面表示
        if (PreferenceStore.readBoolean(context, "popinfo_popup_enabled")) {
            // The popup activity starts only when the callback returns true. The app's own popup
            // (a PopinfoBasePopup) is named by the POPINFO_POPUP_CLASS meta-data.
            if (CallbackDispatcher.notifyPopupViewAppeared(context, text)) {
                String popupClass = PopinfoUtils.findClassName(context,
                        ManifestConfig.getMetaString(context, "POPINFO_POPUP_CLASS"));
                // PopinfoPopup is the default. It is replaced by the POPINFO_POPUP_CLASS class
                // when findClassName resolves one.
                Intent intent = new Intent(context, PopinfoPopup.class);
                if (popupClass != null) {
                    intent.setClassName(context, popupClass);
                }
                // NEW_TASK is needed because the context here may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(message.getExtras());
                context.startActivity(intent);
            }
        }

        // 通知センター/ロック画面アイコン表示
        NotificationManager mgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (PreferenceStore.readBoolean(context, "popinfo_notification_enabled")) {
            // ロック画面/通知センタのアイコン表示
            int resId = PopinfoUtils.getResourceId(context,
                    "popinfo_notification_icon", "drawable");
            // If the drawable popinfo_notification_icon is missing, getResourceId returns 0 and
            // the app's launcher icon is used.
            if (resId == 0) resId = context.getApplicationInfo().icon;
            notification =
                    new Notification(resId, text, System.currentTimeMillis());
            String badge = message.getStringExtra("badge");
            // The badge is applied only when it is non-empty and all digits. For example, "12"
            // sets number 12, while "3a" or "" leaves it unset.
            if (!TextUtils.isEmpty(badge) && TextUtils.isDigitsOnly(badge)) {
                notification.number = Integer.parseInt(badge);
            }
        } else {
            // With notifications disabled, the notification has icon 0 and no ticker, but the
            // sound and vibration settings below are still applied and it is still posted.
            notification =
                    new Notification(0, null, System.currentTimeMillis());
        }

        // アラーム音再生
        if (PreferenceStore.readBoolean(context, "popinfo_sound_enabled")) {
            int resId = PopinfoUtils.getResourceId(context, "popinfo_alarm", "raw");
            // This builds a resource URI from the package name and the raw resource id of
            // popinfo_alarm.
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        }

        // バイブレーション
        if (PreferenceStore.readBoolean(context, "popinfo_vibration_enabled")) {
            int resId = PopinfoUtils.getResourceId(
                    context, "popinfo_vibration_pattern", "array");
            // The vibration pattern is read as an int array resource and widened element by
            // element into the long[] that Notification.vibrate takes.
            int[] vibration = context.getResources().getIntArray(resId);
            long[] pattern = new long[vibration.length];
            for (int i = 0; i < vibration.length; i++) {
                pattern[i] = vibration[i];
            }
            notification.vibrate = pattern;
        }

        // 通知センタ結果配送
        Class<?> cls = CallbackDispatcher.getUpdateMessageActivity(context);
        // The tap does not open the activity directly. It goes to PopinfoService as START_ACTIVITY
        // with the activity intent, carrying the id and src "_notification", as an extra.
        Intent activityIntent = new Intent(context, cls);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("id", id);
        activityIntent.putExtra("src", "_notification");
        Intent serviceIntent = new Intent(context, PopinfoService.class);
        serviceIntent.setAction("jp.quavalor.popinfo.sdk.intent.START_ACTIVITY");
        serviceIntent.addCategory("_notification");
        serviceIntent.putExtra("activity", activityIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new message overwrites the extras of
        // the one pending intent. This matches the single notification id 0 used below.
        PendingIntent pendingIntent =
                PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The app's callback may build the notification itself; null keeps the SDK's own.
        Notification appNotification = null;
        // The app callback is consulted only when notifications are enabled. When they are
        // disabled, the SDK always builds the notification itself.
        if (PreferenceStore.readBoolean(context, "popinfo_notification_enabled")) {
            appNotification = CallbackDispatcher.notifyNotificationAppeared(context, id, text,
                    message.getStringExtra("icon"), pendingIntent);
        }
        if (appNotification != null) {
            // The message's badge count goes on the app's notification as well.
            appNotification.number = notification.number;
            notification = appNotification;
        } else {
            // recoverBuilder carries over the icon, ticker, time, number, sound and vibration set
            // above. The app label becomes the title and the message text the content.
            Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification)
                    .setContentTitle(PopinfoUtils.getAppLabel(context)).setContentText(text)
                    .setContentIntent(pendingIntent);
            // From API 26 a notification is shown only on an existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating the channel on every message is allowed. If a channel with this id
                // already exists, it keeps its importance.
                mgr.createNotificationChannel(new NotificationChannel("popinfo",
                        PopinfoUtils.getAppLabel(context), NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("popinfo");
            }
            notification = builder.build();
        }

        // 通知表示
        mgr.cancelAll();
        // All of this app's notifications are cancelled first, and the new one always uses id 0.
        // So only the latest push notification is shown.
        mgr.notify(0, notification);

        // 通知表示イベント記録
        EventTracking.addEventTracking(context, "_push.popup", EventTracking.encodeParam("id", id));

        // ユーザーの処理をコール
        CallbackDispatcher.notifyPushMessageReceived(context, message);
    }
}
