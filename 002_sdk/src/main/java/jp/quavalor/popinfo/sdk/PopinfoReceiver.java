/*
 * Broadcast receiver that routes each incoming broadcast by its action, ignoring all of them once
 * the stored "popinfo_active" flag is false. Synchronize requests are forwarded unchanged to
 * PopinfoService. Boot clears three stored alarm times, starts the service and reschedules alarms
 * and jobs. Wi-Fi scan results start the service, and install referrers are logged as tracking
 * events; any other action does nothing.
 */
package jp.quavalor.popinfo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import jp.quavalor.popinfo.sdk.trigger.TriggerScheduler;
import jp.quavalor.popinfo.sdk.storage.EventSendScheduler;
import jp.quavalor.popinfo.sdk.storage.PresenceTracker;
import jp.quavalor.popinfo.sdk.setup.UserStatus;
import jp.quavalor.popinfo.sdk.event.EventTracking;

public final class PopinfoReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // The flag defaults to true, so a device that never stored it still handles broadcasts;
        // only an explicit false stops them.
        if (!PreferenceStore.readBooleanDefaultTrue(context, "popinfo_active"))
        {
            return;
        }

        /** 同期を要求するintentはServiceにわたすのみ */
        if (intent.getAction().equals("jp.quavalor.popinfo.sdk.intent.SYNCHRONIZE"))
        {
            // The received intent is reused, so its action and extras reach the service unchanged.
            intent.setClass(context, PopinfoService.class);
            context.startService(intent);
            return;
        }

        /** OS起動時は、パラメーターを初期化して、各アラームを設定 */
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            // These times are zeroed before any of the scheduling calls below run.
            PreferenceStore.setLocationAlarmTime(context, 0L);
            PreferenceStore.setLocationRequestTime(context, 0L);
            PreferenceStore.setInfoAlarmTime(context, 0L);

            // The daily-alarm work runs once right away, and the next line schedules the alarm for
            // later runs.
            PopinfoUtils.startPopinfoService(context, "jp.quavalor.popinfo.sdk.action.DAILY_ALARM");
            PopinfoUtils.scheduleDailyAlarm(context);
            TriggerScheduler.scheduleNext(context);
            PresenceTracker.scheduleWhitelistSync(context);
            EventSendScheduler.schedule(context);

            /** BOOT処理では、１分後に配信アラーム起動の確認を一回実行 */
            PopinfoUtils.scheduleAlarm(context, "jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK", SystemClock.elapsedRealtime() + 60000L);

            UserStatus.scheduleStatusCheck(context);

            return;
        }

        /** Wifi情報の取得が完了した時の処理 */
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        {
            // The scan results are handled by the service rather than in this receiver.
            PopinfoUtils.startPopinfoService(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN_RESULTS");
            return;
        }

        /** Google Play インストールレファラーを収集 */
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
        {
            // The value is null when the broadcast carries no referrer extra, and it is passed to
            // encodeParam as is.
            String referrer = intent.getStringExtra("referrer");
            EventTracking.addEventTracking(context, "_install.referrer",
                    EventTracking.encodeParam("referrer", referrer));
            return;
        }

    }

}
