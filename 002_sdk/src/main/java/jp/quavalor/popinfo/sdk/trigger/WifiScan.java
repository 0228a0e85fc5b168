/*
 * Drives Wi-Fi trigger detection. scan asks the system to start a scan under a scan-only Wi-Fi
 * lock. scheduleScan re-arms the repeating scan alarm and processes whatever results the system
 * currently holds, turning each access point into a WifiTrigger. Unsent matches are sent in one
 * TriggerRequest when delivery is on, and every trigger goes to PresenceTracker when analytics is
 * on. The lock is a static field guarded by the class monitor.
 */
package jp.quavalor.popinfo.sdk.trigger;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.util.AlarmScheduler;
import jp.quavalor.popinfo.sdk.api.TriggerRequest;
import jp.quavalor.popinfo.sdk.setup.UserStatus;
import jp.quavalor.popinfo.sdk.storage.PresenceTracker;

import org.json.JSONException;

public final class WifiScan {
	
	private static WifiManager.WifiLock wifiLock;
	/**
	 * This is the class object itself, so it is the same monitor that static synchronized methods
	 * would use.
	 */
	private static final Object lock = WifiScan.class;

	private WifiScan() {}

	public static boolean isWifiScanReady(Context context) {
		if (!PreferenceStore.readBoolean(context, "popinfo_enabled") && !ManifestConfig.usesAnalytics(context)) {
			return false;
		}
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Like BluetoothScan.canScan, it passes when either delivery or analytics is enabled, and
		// then needs registration, wifi location access and Wi-Fi switched on.
		return UserStatus.isRegistered(context) && hasLocationAccess(context) && manager != null && manager.isWifiEnabled();
	}

	public static boolean hasLocationAccess(Context context) {
		return ManifestConfig.usesWifi(context) && PreferenceStore.readBoolean(context, "popinfo_location_enabled") && LocationChecker.isProviderAllowed(context, "wifi");
	}

	/**
	 * Releases a lock that an earlier scan pass left held, before the scan alarm is set again.
	 */
	public static void prepare() {
		synchronized (lock) {
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}

	/**
	 * 30000 ms; this also sets the presence expiry window used in sendTriggers.
	 */
	public static long getScanInterval() {
		return 30000;
	}

	public static void scan(Context context) {
		// Cancels the alarm when not ready, which stops further scans.
		if (!isWifiScanReady(context)) {
			AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");
			return;
		}

		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		synchronized (lock) {
			// The lock is created once and reused across calls.
			if (wifiLock == null) {
				wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "popinfo");
			}
		}

		// startScan only requests a scan; the results are read later in scheduleScan. The lock is
		// released right away in finally, even if startScan throws.
		wifiLock.acquire();
		try{
			manager.startScan();
		}finally{
			synchronized (lock) {
				if(wifiLock != null) {
					wifiLock.release();
				}
			}
		}
	}

	public static void scheduleScan(Context context) {
		if (!isWifiScanReady(context)) {
			return;
		}
		long interval = getScanInterval();
		// The first run is jittered by up to ±5000 ms. For example, Math.random() of 0.8 gives 0.3
		// × 10000 = 3000, so the delay is 33000 ms. Later repeats use the fixed 30000 ms interval.
		long delay = interval + (int)((Math.random() - 0.5) * 10000.0);
		AlarmScheduler.setRepeatingAlarm(context, SystemClock.elapsedRealtime() + delay, interval, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN");

		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// These are the system's latest results, which may come from a scan started on an earlier
		// pass.
		List<ScanResult> scanResults = manager.getScanResults();
		if (scanResults == null) {
			return;
		}

		List<WifiTrigger> wifiTriggers = new ArrayList<WifiTrigger>();
		for (ScanResult r : scanResults) {
			wifiTriggers.add(new WifiTrigger(r));
		}

		if (PreferenceStore.readBoolean(context, "popinfo_enabled") && PreferenceStore.isRegistered(context)) {
			saveTriggers(context, wifiTriggers);
		}
		if (ManifestConfig.usesAnalytics(context)) {
			sendTriggers(context, wifiTriggers);
		}
	}

	private static void saveTriggers(Context context, List<WifiTrigger> wifiTriggers) {
		HashMap<Integer, ScanResult2> unsentMap = new HashMap<Integer, ScanResult2>();
		for (WifiTrigger trigger : wifiTriggers) {
			// Merges matches across all access points. An info id matched by several of them keeps
			// the last trigger put, so each id is sent once.
			unsentMap.putAll(trigger.findUnsent(context));
		}
		if (unsentMap.size() > 0) {
			try {
				new TriggerRequest(context, unsentMap).execute();
			} catch (IOException e) {
			} catch (JSONException e) {
			}
		}
	}

	private static void sendTriggers(Context context, List<WifiTrigger> wifiTriggers) {
		for (WifiTrigger trigger : wifiTriggers) {
			PresenceTracker.handleDetection(context, trigger);
		}
		// Called after the detections are handled, with a window of half the scan interval, 15000
		// ms.
		PresenceTracker.expireStays(context, "wifi", getScanInterval() / 2);
	}
}
