package jp.co.erii.bluetus.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the BLU300 beacon library (jp.co.erii.bluetus), which no registry serves: only the members
 * that the SDK calls. A search runs the adapter's LE scan for the given seconds and hands each BLU300
 * device found (a device whose name starts with "BLU300") to discoveredMsg as the library's field array
 * (index 3: signal strength, index 11: device id); decryptKey is kept as given. Nothing leaves this machine.
 */
public abstract class BluReceive {

    protected final Context context;
    protected final String decryptKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            if (name != null && name.startsWith("BLU300")) {
                String[] fields = new String[12];
                fields[3] = String.valueOf(rssi);
                fields[11] = name.substring("BLU300".length()).replaceFirst("^[-_ ]", "");
                discoveredMsg(fields);
            }
        }
    };
    private boolean searching;

    public BluReceive(Context context, String decryptKey) {
        this.context = context;
        this.decryptKey = decryptKey;
    }

    public abstract void discoveredMsg(String[] beacons);

    public abstract void searchStop();

    /** Searches for searchSeconds; interval (seconds between passes) is kept by the device and not used here. */
    public synchronized void searchStart(int searchSeconds, int interval) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || searching) {
            return;
        }
        searching = adapter.startLeScan(callback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
                searchStop();
            }
        }, searchSeconds * 1000L);
    }

    public synchronized void releaseBluReceive() {
        handler.removeCallbacksAndMessages(null);
        stop();
    }

    private synchronized void stop() {
        if (searching) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(callback);
            searching = false;
        }
    }
}
