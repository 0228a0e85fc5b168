/*
 * Registers, replaces and cancels AlarmManager alarms that start PopinfoService with an action
 * string naming each periodic task. rescheduleAll reads the SDK's stored settings: when the SDK is
 * inactive it cancels every alarm it handles, and otherwise it schedules the always-on ones and
 * schedules or cancels each optional one. Because of this it can be called again and again to
 * bring the alarms in line with the current state. The static lastTriggerMillis map keeps the
 * first trigger time per action for this process, which lets the 30-second scan alarms keep their
 * phase across reschedules.
 */
package jp.quavalor.popinfo.sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

import jp.quavalor.popinfo.sdk.PopinfoService;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.trigger.BluetoothScan;
import jp.quavalor.popinfo.sdk.trigger.LocationChecker;
import jp.quavalor.popinfo.sdk.trigger.TriggerScheduler;
import jp.quavalor.popinfo.sdk.trigger.WifiScan;
import jp.quavalor.popinfo.sdk.setup.UserStatus;
import jp.quavalor.popinfo.sdk.storage.EventSendScheduler;
import jp.quavalor.popinfo.sdk.storage.PresenceTracker;

/**
 * Alarmのセット/解除/特定を行うクラスです。
 */
public final class AlarmScheduler {
	/**
	 * 指定アクションに対する直前のAlarm発動時刻
	 */
	private static ConcurrentHashMap<String, Long> lastTriggerMillis = new ConcurrentHashMap<String, Long>();

	/**
	 * SDKの全てのアラームをリセットします。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void rescheduleAll(Context context) {
		// A missing popinfo_active setting counts as active. The location and get-info cancels
		// below keep their stored alarm times, ready for when the SDK is active again.
		if (!PreferenceStore.readBooleanDefaultTrue(context,
				"popinfo_active")) {
			// 無効化されている場合は全アラームを解除して処理終了
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.TRIGGER_LIST");
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WHITELIST");
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.DAILY_ALARM");
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.EVENT_SEND");
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.CHECK_USER_STATUS");
			PopinfoUtils.cancelLocationAlarm(context);
			PopinfoUtils.cancelGetInfoAlarm(context);
			return;
		}
		// 有効時は常に設定するアラーム
		PopinfoUtils.scheduleDailyAlarm(context);
		EventSendScheduler.schedule(context);
		UserStatus.scheduleStatusCheck(context);
		// Polling for messages runs only when popinfo_c2dm_available is false, popinfo_enabled is
		// true and the device is registered, and it restarts from the stored alarm time; otherwise
		// the polling alarm is cancelled.
		if (!PreferenceStore.readBoolean(context,
				"popinfo_c2dm_available") && PreferenceStore.readBoolean(context,
						"popinfo_enabled") && PreferenceStore.isRegistered(context)) {
			PopinfoUtils.scheduleGetInfoAlarm(
					context, PreferenceStore.getInfoAlarmTime(context));
		} else {
			PopinfoUtils.cancelGetInfoAlarm(context);
		}
		// 拡張機能系
		if (LocationChecker.isLocationActive(context)) {
			PopinfoUtils.scheduleLocationAlarm(context, PreferenceStore.getLocationAlarmTime(context));
		} else {
			PopinfoUtils.cancelLocationAlarm(context);
		}
		if (TriggerScheduler.isAllowed(context)) {
			TriggerScheduler.scheduleNext(context);
		} else {
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.TRIGGER_LIST");
		}

		// Both checks are read once here and reused for the whitelist choice and for each scan
		// alarm below.
		boolean isWifiOn = WifiScan.isWifiScanReady(context);
		boolean isBluetoothOn = BluetoothScan.canScan(context);
		if (isWifiOn || isBluetoothOn) {
			// WiFi全般もしくはBluetoothオンの場合はアクセスポイント照合設定
			PresenceTracker.scheduleWhitelistSync(context);
		} else {
			// WiFiオフ、かつBluetoothオフの場合はアラームキャンセル
			cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WHITELIST");
		}
		if (isWifiOn) {
			WifiScan.prepare();
			scheduleThrottledAlarm(
					context,
					"jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
		} else {
			cancelAlarm(
					context,
					"jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
		}
		if (isBluetoothOn) {
			// WiFiと同じ周期間隔を使う
			scheduleThrottledAlarm(
					context,
					"jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
		} else {
			cancelAlarm(
					context,
					"jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
		}
	}

	/**
	 * 指定アクションに対して1回だけ発火するAlarmを登録します。 このメソッドはAlarmの有効無効にかかわらず呼び出すことが出来ます。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param triggerAtTime
	 *            Alarm発動時刻（システム起動からの経過ミリ秒で指定します）
	 * @param action
	 *            Alarm発動時のアクション
	 */
	public static void setOneShotAlarm(Context context, long triggerAtTime,
			String action) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// There is no cancel before this set, because AlarmManager.set replaces any alarm with a
		// matching PendingIntent; one-shot alarms are not written to lastTriggerMillis.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
				getAlarmPendingIntent(context, action));
	}

	/**
	 * 指定アクションに対して発火間隔を指定したAlarmを登録します。 このメソッドはAlarmの有効無効にかかわらず呼び出すことが出来ます。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param triggerAtTime
	 *            最初のAlarm発動時刻（システム起動からの経過ミリ秒で指定します）
	 * @param intervalMillis
	 *            発動間隔のミリ秒指定
	 * @param action
	 *            Alarm発動時のアクション
	 */
	public static void setRepeatingAlarm(Context context, long triggerAtTime,
			long intervalMillis, String action) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime, intervalMillis,
				getAlarmPendingIntent(context, action));
		// The start time is stored so that scheduleThrottledAlarm can keep the same phase later;
		// the map lives only as long as the process.
		lastTriggerMillis.put(action, triggerAtTime);
	}

	/**
	 * WiFiやBluetoothのための30秒間隔の繰り返しアラームを設定します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param action
	 *            Alarm発動時のアクション
	 */
	private static void scheduleThrottledAlarm(
			Context context, String action) {
		long triggerAtTime;
		if (lastTriggerMillis.containsKey(action)) {
			triggerAtTime = lastTriggerMillis.get(action);
		} else {
			// With no stored time, boot (0) is the origin, so the scans line up with multiples of
			// 30 s since boot.
			triggerAtTime = 0; // 非定義の場合は0を起点とする
		}
		// 起点が過去になっていたら、周期に合わせた次の起点にセット
		long nowTime = SystemClock.elapsedRealtime();
		if (triggerAtTime < nowTime) {
			// For example, with a stored 10,000 and now 75,000: 65,000 / 30,000 = 2, plus 1 gives
			// 3, so the new start is 10,000 + 90,000 = 100,000, the first 30 s point after now. If
			// now falls exactly on a point, the following point is used, and a start still in the
			// future is kept as it is.
			triggerAtTime += (((nowTime - triggerAtTime) / 30000) + 1) * 30000;
		}
		// setRepeatingAlarm stores the adjusted start, so the next call begins from this value.
		setRepeatingAlarm(context, triggerAtTime, 30000, action);
	}

	/**
	 * 指定アクションに対して発火間隔を指定したAlarmを、個体ごとにずらした開始時刻で登録します。
	 * Alarmの有効無効にかかわらず呼び出すことが出来ます。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param intervalMillis
	 *            発動間隔のミリ秒指定
	 * @param action
	 *            Alarm発動時のアクション
	 */
	public static void setRandomizedRepeatingAlarm(Context context,
			long intervalMillis, String action) {
		setRepeatingAlarm(
				context,
				computeAlarmStartTime(context, intervalMillis),
				intervalMillis,
				action);
	}

	/**
	 * 指定アクションに対するAlarmを解除します。 このメソッドはAlarmの有効無効にかかわらず呼び出すことが出来ます。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param action
	 *            解除するAlarmのaction
	 */
	public static void cancelAlarm(Context context, String action) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getAlarmPendingIntent(context, action));
		// ログ用メッセージ（出力はされない）
		new StringBuilder().append("Alarm is cancelled: action=")
				.append(action).toString();
	}

	/**
	 * 指定アクションに対するAlarm特定用のPendingIntentを生成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param action
	 *            特定するAlarmのaction
	 * @return 生成されたPendingIntent
	 */
	private static PendingIntent getAlarmPendingIntent(Context context,
			String action) {
		final Intent intent = new Intent(context,
				PopinfoService.class);
		intent.setAction(action);
		// It shares the class, action, request code 0 and flags with
		// PopinfoUtils.scheduleRepeatingAlarm's PendingIntent, so both classes control the same
		// alarm for a given action.
		PendingIntent operation = PendingIntent.getService(context, 0, intent,
				0);
		return operation;
	}

	/**
	 * インストールIDの下位7桁（16進数、0〜0x0fffffff）を発動間隔内のシフト量に換算し、
	 * 現在時刻から見て次にそのシフト位置となる時刻を開始時刻として返します。
	 * IDが使えない場合はランダムなシフト量を使います。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param intervalMillis
	 *            発動間隔のミリ秒指定
	 * @return 開始時刻（Elapsed基準）
	 */
	private static long computeAlarmStartTime(Context context,
			long intervalMillis) {
		// インストールIDから開始時刻のシフトを算出
		String id = PreferenceStore.readString(context,
				"popinfo_id");
		// -1 marks "no shift yet", and any accepted parse below gives a value from 0 up to the
		// interval.
		long shift = -1; // ひとまずは未定の意味で
		if (id != null) {
			int length = id.length();
			if (length >= 7) {
				// Only the last seven characters are used; read as hex they range from 0 to
				// 0x0fffffff.
				String myNumberString = id.substring(length - 7);
				// HEXの値とする
				try {
					// 下位7桁の値を発動間隔内のシフトに換算します。
					shift = intervalMillis * Long.parseLong(myNumberString, 16)
							/ 0x0fffffff;
				} catch (NumberFormatException e) {
					// ひとまず握りつぶして未定にする。
				}
			}
		}
		if (shift < 0) {
			// IDが未セットないしHEXとして異常な値である場合、発動間隔内でランダムな値を使う
			shift = (long) (Math.random() * intervalMillis);
		}
		// The phase is measured on the wall clock, as how far the current time is into its
		// interval-sized window.
		long elapsedInInterval = System.currentTimeMillis() % intervalMillis;
		long copiedTime;
		// For example, interval 1,000, shift 300 and elapsed 800 give 300 − 800 + 1,000 = 500 ms
		// from now; a shift equal to the elapsed time waits a full interval.
		if (shift > elapsedInInterval) {
			// 現在の周期内でまだシフト位置に達していない場合
			copiedTime = shift - elapsedInInterval;
		} else {
			// 現在の周期のシフト位置を過ぎている場合は次の周期にセットします。
			copiedTime = shift - elapsedInInterval + intervalMillis;
		}
		// The wall-clock delay is added to elapsedRealtime because the alarms use the
		// ELAPSED_REALTIME_WAKEUP clock.
		long triggerAtTime = SystemClock.elapsedRealtime() + copiedTime;
		return triggerAtTime;
	}
}
