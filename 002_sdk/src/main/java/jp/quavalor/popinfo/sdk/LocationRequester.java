/*
 * Obtains one device location through Android's LocationManager and hands it to a
 * LocationCallback. create returns null when there is no location service; otherwise callers
 * adjust the options and then call requestLocation. That call first tries a recent cached fix,
 * then starts GPS and network listeners plus a timeout, and stopUpdates removes all three. A
 * coarse network fix that arrives while GPS is in use is reported as not final and kept as a
 * fallback for the timeout. One process-wide WakeLock, shared by every instance, keeps the CPU
 * awake during the request.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

/**
 * 位置情報の取得を行うクラス
 */
final class LocationRequester {
    /**
     * is_final false marks a provisional fix; a final onReceiveLocation follows for the same
     * request, either from GPS or from the timeout.
     */
    interface LocationCallback {
        public abstract void onReceiveLocation(LocationRequester l, Location loc, boolean is_final);
        public abstract void onTimeout(LocationRequester l);
    }

    /**
     * The class object serves as the lock that guards creation and release of the shared wakeLock.
     */
    private static final Object wakeLockMonitor = LocationRequester.class;
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * A value of zero or less skips the cached-fix check in requestLocation.
     */
    private int timeoutMillis = 120000;         // 古い位置情報の弁別に使う
    private int fixTimeoutMillis = 15000;       // 新規取得のタイムアウト
    private int accuracyThreshold = 100;        // 有効精度として認める最大半径[m]

    private boolean useGps = true;              // false ならばGPS無しで動作
    private boolean useNetwork = true;          // false ならばNETWORK無しで動作
    /**
     * When true, requestLocation only uses cached fixes and never starts listeners, and cached
     * network fixes are accepted at any accuracy.
     */
    private boolean oneShot = false;

    private LocationCallback callback;
    private LocationManager locationManager;
    private Context context;

    private Location pendingLocation;
    private LocationListener gpsListener;
    private LocationListener networkListener;
    private Runnable timeoutRunnable;
    private Handler handler;

    // 呼び出しはこのクラスのファクトリメソッドから行う
    private LocationRequester(Context context, LocationManager locationManager,
            LocationCallback callback) {
        this.context = context;
        this.locationManager = locationManager;
        this.callback = callback;
    }

    static LocationRequester create(Context context, LocationCallback callback) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        
        return new LocationRequester(context, locationManager, callback);
    }

    /**
     * Sets the maximum age of an accepted cached fix, not the fix timeout, which stays at 15000
     * ms.
     */
    final void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    final void setUseGps(boolean useGps) {
        this.useGps = useGps;
    }
    
    final void setUseNetwork(boolean useNetwork) {
        this.useNetwork = useNetwork;
    }

    final void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    /**
     * 測位タイムアウトに30秒を加えた時間だけWakeLockを取得する。
     */
    final void acquireWakeLock() {
        synchronized (wakeLockMonitor) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationRequest");
                // Because the lock is not reference counted, one release frees it however many
                // times acquire ran.
                wakeLock.setReferenceCounted(false);
            }
        }
        // With the default fixTimeoutMillis, this holds the lock for 45000 ms unless it is
        // released earlier.
        wakeLock.acquire(fixTimeoutMillis + 30 * 1000);
    }

    /**
     * Static because the lock is shared; does nothing when the lock was never created or is not
     * held.
     */
    static void releaseWakeLock() {
        synchronized (wakeLockMonitor) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    final boolean requestLocation() {
        // Cleared so that a fallback fix left from an earlier request is not reported for this
        // one.
        pendingLocation = null;
        // These locals shadow the fields. A provider counts only if it is enabled in the options,
        // present on the device and switched on.
        boolean useGps = this.useGps &&
                locationManager.getProvider(LocationManager.GPS_PROVIDER) != null &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean useNetwork = this.useNetwork &&
                locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // false tells the caller that nothing was started and no callback will come.
        if (!useGps && !useNetwork) {
            return false;
        }

        if (timeoutMillis > 0) {
            long now = System.currentTimeMillis();
            if (useGps) {
                Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // A GPS fix is accepted if it is younger than timeoutMillis and no more than
                // 300000 ms in the future. For example, with 120000, a fix 90 s old passes and one
                // 3 min old does not.
                if (loc != null && (now - loc.getTime() < timeoutMillis)
                    // 未来の時刻になっているものはエラー値として除外
                    && (now - loc.getTime() > -5 * 60 * 1000)) {
                    // Cached fixes are delivered synchronously as final, before this method
                    // returns true.
                    callback.onReceiveLocation(this, loc, true);
                    return true;
                }
            }
            // Network fixes get no future-time check but must be within accuracyThreshold (100 m)
            // unless oneShot is set.
            if (useNetwork) {
                Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (loc != null && (now - loc.getTime() < timeoutMillis)
                        // 1回測位の場合は精度を問わない。それ以外は精度が悪いものを除外
                        && (oneShot || loc.getAccuracy() <= accuracyThreshold)) {
                    callback.onReceiveLocation(this, loc, true);
                    return true;
                }
            }
        }
        if (oneShot) {
            return false;
        }

        if (useGps) {
            // Listeners are built once and reused on later calls.
            if (gpsListener == null) {
                gpsListener = new LocationListener() {
                    @Override public final void onLocationChanged(Location loc) {
                        // Removes both providers and the timeout before reporting, so no further
                        // final result follows.
                        stopUpdates();
                        callback.onReceiveLocation(LocationRequester.this, loc, true);
                    }
                    @Override public final void onProviderDisabled(String provider) {
                    }
                    @Override public final void onProviderEnabled(String provider) {
                    }
                    @Override public final void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                };
            }
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        }
        if (useNetwork) {
            if (networkListener == null) {
                networkListener = new LocationListener() {
                    @Override public final void onLocationChanged(Location loc) {
                        // useGps is the local value captured when this listener was first built,
                        // and a reused listener keeps it on later calls. A fix over 100 m while
                        // GPS runs is kept only as a fallback: network updates stop, but GPS and
                        // the timeout continue.
                        if (useGps && !(loc.getAccuracy() <= accuracyThreshold)){
                            pendingLocation = loc;
                            locationManager.removeUpdates(networkListener);
                            callback.onReceiveLocation(LocationRequester.this, loc, false);
                        } else {
                            stopUpdates();
                            callback.onReceiveLocation(LocationRequester.this, loc, true);
                        }
                    }
                    @Override public final void onProviderDisabled(String provider) {
                    }
                    @Override public final void onProviderEnabled(String provider) {
                    }
                    @Override public final void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                };
            }
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        }

        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so requestLocation needs a
            // thread that has one, and the timeout runs on that thread.
            handler = new Handler();
            timeoutRunnable = new Runnable() {
                @Override public final void run() {
                    stopUpdates();
                    // At timeout, a held provisional network fix is reported as final; otherwise
                    // onTimeout is called.
                    if (pendingLocation != null) {
                        callback.onReceiveLocation(
                                LocationRequester.this, pendingLocation, true);
                    } else {
                        callback.onTimeout(LocationRequester.this);
                    }
                }
            };
        }
        // Later calls post the same runnable again after the default 15000 ms.
        handler.postDelayed(timeoutRunnable, fixTimeoutMillis);
        return true;
    }

    /**
     * 測位を停止する。WakeLockは解放しない。
     */
    final void stopUpdates() {
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

}
