/*
 * Runs one Bluetooth scan pass when the scan alarm fires. After checking settings, registration,
 * location permission and adapter state, it starts a five-second BLU300 scan on its own
 * HandlerThread and/or a three-second BLE iBeacon scan on a plain thread. Each detection becomes a
 * trigger, which is looked up in the trigger database for unsent info ids. When ids are found they
 * are sent with TriggerRequest, and when analytics is enabled the trigger is passed to
 * PresenceTracker.
 */
package jp.quavalor.popinfo.sdk.trigger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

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

public final class BluetoothScan {

	public static boolean canScan(Context context) {
		// Scanning serves either delivery (popinfo_enabled) or analytics; if neither is on,
		// nothing else is checked.
		if (!PreferenceStore.readBoolean(context, "popinfo_enabled") && !ManifestConfig.usesAnalytics(context)) {
			return false;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return UserStatus.isRegistered(context) && hasLocationScanAccess(context) && adapter != null && adapter.isEnabled();
	}

	public static boolean hasLocationScanAccess(Context context) {

		return ManifestConfig.usesBeaconDevice(context) && PreferenceStore.readBoolean(context, "popinfo_location_enabled") && LocationChecker.isProviderAllowed(context, "bluetooth");
	}

	public static void scan(Context context) {
		// This runs before the gate, so stays are expired with a 45-second window even when
		// scanning is off.
		PresenceTracker.expireStays(context, "bluetooth", 45000L);
		if (!canScan(context)) {
			// Cancelling the alarm stops further passes until something schedules it again.
			AlarmScheduler.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN");
			return;
		}
		if (ManifestConfig.usesBlu300(context)) {
			if (!ManifestConfig.hasMetaData(context, "POPINFO_BLU300_DECRYPT_KEY")) {
				Log.e("popinfo", "Meta-data POPINFO_BLU300_DECRYPT_KEY is not defined in the manifest");
			} else {
				// Each pass gets a fresh thread, which ends when message 2 quits its looper.
				HandlerThread handlerThread = new HandlerThread("popinfo");
				handlerThread.start();

				// The application context is kept because the handler and callbacks outlive this
				// call.
				final Context appContext = context.getApplicationContext();
				String decryptKey = ManifestConfig.getMetaString(context, "POPINFO_BLU300_DECRYPT_KEY");
				final BluetoothReceiver receiver = new BluetoothReceiver(appContext, decryptKey);
				Handler handler = new Handler(handlerThread.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 1:
								Blu300Trigger trigger = new Blu300Trigger(appContext, (String[]) msg.obj);
								Context context = appContext;
								HashMap<Integer, ScanResult2> unsentTriggers = null;
								// The server lookup runs only when delivery is enabled and the
								// user is registered; the analytics step below does not depend on
								// it.
								if (PreferenceStore.readBoolean(context, "popinfo_enabled") && PreferenceStore.isRegistered(context)) {
									unsentTriggers = trigger.findUnsent(context);
									if (unsentTriggers.size() > 0) {
										try {
											// Request failures are dropped so the handler keeps
											// processing later messages.
											new TriggerRequest(context, unsentTriggers).execute();
										} catch (IOException e) {
										} catch (JSONException e) {
										}
									}
								}
								if (ManifestConfig.usesAnalytics(context)) {
									PresenceTracker.handleDetection(context, trigger);
								}
								break;
								
							case 2:
								// Quitting first discards any messages still queued, so whichever
								// arrives first, the library stop or the timeout, ends the pass.
								Looper.myLooper().quit();
								receiver.stopScan();
								break;
						}
					}
				};

				receiver.setHandler(handler);
				receiver.startScan();
				Message msg = new Message();
				msg.what = 2;
				// This timeout ends the BLU300 pass after 5000 ms even if the library never
				// reports a stop.
				handler.sendMessageDelayed(msg, 5000);
			}
		}
		// startLeScan requires API level 18.
		if (ManifestConfig.usesIBeacon(context) && Build.VERSION.SDK_INT >= 18) {
			final Context appContext = context.getApplicationContext();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (ManifestConfig.usesBlu300(appContext)) {
						try {
							// Waits 6000 ms, past the 5000 ms BLU300 window, so the two scans do
							// not run at the same time.
							Thread.sleep(6000);
						} catch (InterruptedException e) {
						}
					}

					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					BleScanCallback callback = new BleScanCallback(appContext);
					adapter.startLeScan(callback);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					// The LE scan stays open for about 3000 ms.
					adapter.stopLeScan(callback);
				}
			}).start();
		}
	}

	/**
	 * Handles LE results for one scan pass; each pass creates a new instance, so its address cache
	 * starts empty.
	 */
	private static final class BleScanCallback implements BluetoothAdapter.LeScanCallback {
		private List<String> scanCache = new ArrayList<String>();
		private Context context;

		public BleScanCallback(Context context) {
			this.context = context;
		}

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String address = device.getAddress();
			// each device is handled only once per scan
			if (scanCache.contains(address)) {
				return;
			}
			scanCache.add(address);
			// Records that are not in this beacon format give null and are skipped, but their
			// address stays in the cache.
			IBeaconTrigger trigger = IBeaconTrigger.fromScanRecord(rssi, scanRecord);
			if (trigger != null) {
				Context context = this.context;
				HashMap<Integer, ScanResult2> unsentTriggers = null;
				if (PreferenceStore.readBoolean(context, "popinfo_enabled") && PreferenceStore.isRegistered(context)) {
					unsentTriggers = trigger.findUnsent(context);
					if (unsentTriggers.size() > 0) {
						try {
							new TriggerRequest(context, unsentTriggers).execute();
						} catch (IOException e) {
						} catch (JSONException e) {
						}
					}
				}
				if (ManifestConfig.usesAnalytics(context)) {
					PresenceTracker.handleDetection(context, trigger);
				}
			}
		}
	}

}
