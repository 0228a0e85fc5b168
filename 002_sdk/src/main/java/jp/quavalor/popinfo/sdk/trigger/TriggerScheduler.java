/*
 * Starts the periodic trigger-list refresh and schedules its next run; the refresh starts only
 * when some scan source is ready and delivery is enabled.
 */
package jp.quavalor.popinfo.sdk.trigger;

import android.content.Context;

import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.util.AlarmScheduler;

public final class TriggerScheduler {
	private static final long OP_INTERVAL = 1800000;	// 30 minutes

	public static void dispatch(Context context) {
		if (isAllowed(context)) {
			PopinfoUtils.startPopinfoService(context, "jp.quavalor.popinfo.sdk.action.TRIGGER_LIST");
		}
	}

	public static void scheduleNext(Context context) {
		// Repeats about every 30 minutes; AlarmScheduler applies the randomization.
		AlarmScheduler.setRandomizedRepeatingAlarm(context, OP_INTERVAL, "jp.quavalor.popinfo.sdk.action.TRIGGER_LIST");
	}
	
	public static boolean isAllowed(Context context) {
		// Either Wi-Fi or Bluetooth readiness is enough here. Unlike those checks, analytics alone
		// does not pass, because popinfo_enabled is required next.
		if (!WifiScan.isWifiScanReady(context) && !BluetoothScan.canScan(context)) {
			return false;
		}
		if (!PreferenceStore.readBoolean(context, "popinfo_enabled")) {
			return false;
		}
		return true;
	}
}
