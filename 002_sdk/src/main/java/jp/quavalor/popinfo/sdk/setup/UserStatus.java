/*
 * Reports and checks the install's registration state. isRegistered treats a stored popinfo_id as
 * registration, and showSegmentSettings gates dialog 3 on it. scheduleStatusCheck sets a repeating
 * alarm. syncRegistration gathers the push token and the four permission flags and sends them with
 * UserUpdateRequest.
 */
package jp.quavalor.popinfo.sdk.setup;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.DialogFactory;
import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.util.StringPair;
import jp.quavalor.popinfo.sdk.util.AlarmScheduler;
import jp.quavalor.popinfo.sdk.api.UserUpdateRequest;
import jp.quavalor.popinfo.sdk.trigger.BluetoothScan;
import jp.quavalor.popinfo.sdk.trigger.LocationChecker;
import jp.quavalor.popinfo.sdk.trigger.WifiScan;

import org.json.JSONException;

public final class UserStatus {
    public static boolean isRegistered(Context ctx) {
        if (PreferenceStore.readString(ctx, "popinfo_id") != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void showSegmentSettings(Context ctx) {
        boolean showPopupUponStartup = ManifestConfig.getMetaBoolean(ctx, "POPINFO_SHOW_SEGMENT_SETTINGS");
        // All five conditions must hold; if any one fails this is a no-op, so callers may invoke
        // it freely.
        if (showPopupUponStartup
                && !PreferenceStore.readBoolean(ctx, "popinfo_segment_initialized")
                && isRegistered(ctx)) {
            if (PreferenceStore.isOptedOut(ctx) && ctx instanceof Activity
                    && Thread.currentThread().equals(ctx.getMainLooper().getThread())) {
                DialogFactory.createDialog((Activity) ctx, 3);
            }
        }
    }

    public static void scheduleStatusCheck(Context ctx) {
        // 579600000 ms equals 161 hours.
        AlarmScheduler.setRandomizedRepeatingAlarm(ctx, 579600000L
                , "jp.quavalor.popinfo.sdk.action.CHECK_USER_STATUS");
    }

    public static boolean syncRegistration(Context ctx) {
        String gcmToken = PreferenceStore.readString(ctx, "popinfo_registration_id");
        boolean pushEnabled = PreferenceStore.readBoolean(ctx, "popinfo_enabled");
        boolean locationEnabled = LocationChecker.isAnyProviderAllowed(ctx);
        boolean wifiEnabled = WifiScan.hasLocationAccess(ctx);
        boolean bluetoothEnabled = BluetoothScan.hasLocationScanAccess(ctx);

        List<StringPair> pairs = new ArrayList<StringPair>();
        // The token is sent only when one is stored; the four flags are always sent, so the
        // request is never empty.
        if (gcmToken != null) {
            pairs.add(new StringPair("token", gcmToken));
        }

        pairs.add(new StringPair("push_enabled", pushEnabled));
        pairs.add(new StringPair("location_enabled", locationEnabled));
        pairs.add(new StringPair("wifi_enabled", wifiEnabled));
        pairs.add(new StringPair("bluetooth_enabled", bluetoothEnabled));
        try {
            // Uses the two-argument constructor, so an E22049 failure does not refetch the
            // timestamp.
            new UserUpdateRequest(ctx, pairs).execute();
            // Reached only after the request succeeds; a null token is passed on as well.
            PreferenceStore.setServerRegisteredId(ctx, gcmToken);
            return true;
        } catch (IOException ioe) {
        } catch (JSONException je) {
        }
        // I/O and JSON failures both end here as false; other runtime exceptions propagate.
        return false;
    }
}
