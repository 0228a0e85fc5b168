/*
 * Schedules wakeup alarms on the elapsed-since-boot clock that fire PopinfoReceiver with a given
 * action, and cancels them. Each action maps to one PendingIntent built the same way, so
 * scheduling an action again replaces its earlier alarm and cancelAlarm finds it.
 * scheduleRepeating keeps the last target per action in a static map and moves it forward by whole
 * intervals. scheduleStaggered spreads devices across the interval using the stored hash string.
 * Both end in scheduleAlarm, which picks an inexact or exact AlarmManager call.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;

import jp.quavalor.popinfo.sdk.PopinfoReceiver;

public abstract class AlarmScheduler {

    /**
     * Last elapsed-realtime target per action, kept only for the life of the process; an action
     * with no entry starts from 0.
     */
    private static ConcurrentHashMap nextAlarmTimes = new ConcurrentHashMap();


    /**
     * アラームのキャンセル
     */
    public static void cancelAlarm(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildPendingIntent(context, action);

        // アラームのキャンセル
        alarmManager.cancel(pendingIntent);

        PLog.i("<ALARM> Alarm Cancelled: action=" + action);
    }


    /**
     * 起動からの経過時間をSystem.currentTimeMillis相当の時間に変換
     *
     * @param elapsedMillis the time in millis, which is elapsed from boot time.
     */
    private static long toWallClockMillis(Context context, long elapsedMillis) {
        long current = SystemClock.elapsedRealtime();
        // Example: a target 5,000 ms after boot with the clock at 3,000 gives a delta of 2,000,
        // which is added to the current wall time.
        long delta = elapsedMillis - current;

        current = System.currentTimeMillis();
        return current + delta;
    }


    /**
     * アラーム時間の算出(Staggered対応)
     *
     * @param context       コンテキスト
     * @param intervalMsec  アラーム周期(msec)
     * @return              算出したアラーム時間(as elapsedMsec)
     */
    private static long computeStaggeredDelay(Context context, long intervalMsec) {
        // -1 marks that no usable offset exists yet. A NumberFormatException leaves it at -1, and
        // a negative parsed value stays below zero, so both lead to the random offset below.
        long startWithin = -1;
        String hexString = PopinfoPrefs.getHashString(context);
        if (hexString != null) {
            int length = hexString.length();
            if (length >= 7) {
                // 下位7桁を取り出す
                hexString = hexString.substring(length - 7);
                try {
                    startWithin = Long.parseLong(hexString, 16);
                    // 周期内の時間(msec)に直す
                    startWithin *= intervalMsec;
                    // Seven hex digits top out at 0xFFFFFFF, so the result lies in
                    // 0..intervalMsec; for example, 0x8000000 with a 3,600,000 ms interval gives
                    // 1,800,000.
                    startWithin /= 0xFFFFFFF;
                } catch (NumberFormatException e) {
                    PLog.e(e);
                }
            }
        }
        if (startWithin < 0) {
            startWithin = (long) (Math.random() * intervalMsec);
        }

        // 算出時間から次回アラームまでの待機時間に変換
        long baseTime = System.currentTimeMillis();
        // The offset is measured within wall-clock periods of intervalMsec, so an interval of zero
        // throws ArithmeticException here. With interval 3,600,000, offset 1,800,000 and 2,000,000
        // ms into the period, startAfter is -200,000 + 3,600,000 = 3,400,000.
        baseTime %= intervalMsec;
        long startAfter = startWithin - baseTime;
        // Equality also rolls over to the next period, so the delay is above zero and at most one
        // interval.
        if (startWithin <= baseTime) {
            startAfter += intervalMsec;
        }

        // 起動からの経過時間(SystemClock)に加算
        baseTime = SystemClock.elapsedRealtime();
        baseTime += startAfter;

        return baseTime;
    }


    private static PendingIntent buildPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, PopinfoReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
    }


    public static void scheduleRepeating(Context context, long intervalMsec, String action) {
        long nextAlarmTimeMsec = 0;
        if (nextAlarmTimes.containsKey(action)) {
            Long value = (Long) nextAlarmTimes.get(action);
            nextAlarmTimeMsec = value;
        }

        long currentTimeMsec = SystemClock.elapsedRealtime();
        // A missed or unset target jumps past now by whole intervals. With next 0, now 10,500 and
        // interval 1,000, the target becomes (10 + 1) * 1,000 = 11,000. A zero interval throws
        // ArithmeticException.
        if (nextAlarmTimeMsec < currentTimeMsec) {
            // 過ぎたアラーム時間を現在より後の周期まで進める
            nextAlarmTimeMsec += ((currentTimeMsec - nextAlarmTimeMsec)
                    / intervalMsec + 1) * intervalMsec;
        }

        scheduleAlarm(context, nextAlarmTimeMsec, action);

        // Saved after scheduling, so the next call advances from this target.
        nextAlarmTimes.put(action, nextAlarmTimeMsec);
    }


    public static void scheduleAlarm(Context context, long elapsedMsec, String action) {
        // isDebugSdk returns false, so this date logging does not run.
        if (PLog.isDebugSdk()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            PLog.i("<ALARM> NextAlarm Set: action=" + action + " "
                    + sdf.format(toWallClockMillis(context, elapsedMsec)));
        }

        // Alarmのセット
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;

        PendingIntent pendingIntent = buildPendingIntent(context, action);

        // Apps targeting Android S that cannot schedule exact alarms get an inexact alarm that may
        // fire while idle. Otherwise PopinfoUtils2.isPermissionCheckEnabled picks between an exact
        // idle-allowed alarm and a plain setExact.
        if (PopinfoUtils2.targetsAndroidS(context) && !alarmMgr.canScheduleExactAlarms()) {
            alarmMgr.setAndAllowWhileIdle(alarmType, elapsedMsec, pendingIntent);
        } else if (PopinfoUtils2.isPermissionCheckEnabled()) {
            alarmMgr.setExactAndAllowWhileIdle(alarmType, elapsedMsec, pendingIntent);
        } else {
            alarmMgr.setExact(alarmType, elapsedMsec, pendingIntent);
        }
    }


    public static void scheduleStaggered(Context context, long intervalMsec, String action) {
        long elapsedMsec = computeStaggeredDelay(context, intervalMsec);
        scheduleAlarm(context, elapsedMsec, action);
    }


}
