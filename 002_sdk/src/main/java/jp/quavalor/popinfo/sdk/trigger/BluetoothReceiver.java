/*
 * Adapts BluReceive callbacks into Handler messages: a discovery becomes what 1 with the String[]
 * as obj, and a search stop becomes what 2.
 */
package jp.quavalor.popinfo.sdk.trigger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import jp.co.erii.bluetus.library.BluReceive;

public final class BluetoothReceiver {
	private Handler handler;
	private BluReceive receiver;

	public BluetoothReceiver(Context context, String decryptKey) {
		// The callbacks read handler only when they fire, so setHandler must run before startScan.
		receiver = new BluReceive(context, decryptKey) {
			public void discoveredMsg(String[] beacons) {
				Message message = BluetoothReceiver.this.handler.obtainMessage(1, 0, -1, beacons);
				message.sendToTarget();
			}

			public void searchStop() {
				Message message = BluetoothReceiver.this.handler.obtainMessage(2, 0, -1, Integer.valueOf(0));
				message.sendToTarget();
			}
		};
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void startScan() {
		receiver.searchStart(5, 5);
	}

	/**
	 * Releases the BluReceive instance rather than only pausing it.
	 */
	public void stopScan() {
		receiver.releaseBluReceive();
	}
}
