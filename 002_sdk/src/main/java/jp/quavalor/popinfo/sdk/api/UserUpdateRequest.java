/*
 * Sends user attributes to the update endpoint. The constructors collect key/value pairs into a
 * JSON payload and always add latest_wakeup_time from preferences; requestJson then posts the
 * payload to the URL for the stored user id. Push, location, Wi-Fi and Bluetooth flags are also
 * queued as participation events. These are recorded through EventTracking only after a successful
 * post.
 */
package jp.quavalor.popinfo.sdk.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.util.StringPair;
import jp.quavalor.popinfo.sdk.setup.SdkInitializer;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracking;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserUpdateRequest extends ApiClient {
    private JSONObject payload = new JSONObject();
    /**
     * Filled by addField for the four *_enabled keys; when it stays empty, no tracking event is
     * sent.
     */
    private List<PopinfoEventItem> participationMethods = new ArrayList<PopinfoEventItem>();

    public UserUpdateRequest(Context ctx, String key, Object value) throws JSONException {
        super(ctx);
        this.addField(ctx, key, value);
        this.addLatestWakeupTime(ctx);
    }

    public UserUpdateRequest(Context ctx, List<StringPair> pairs) throws JSONException {
        this(ctx, pairs, false);
    }

    /**
     * With markInactiveOnNotFound true, an E22049 failure also refetches the timestamp. A repeated
     * key overwrites its earlier payload value.
     */
    public UserUpdateRequest(Context ctx, List<StringPair> pairs, boolean markInactiveOnNotFound) throws JSONException {
        super(ctx);
        this.reinstatedFlagOnError = markInactiveOnNotFound;

        this.payload = new JSONObject();
        this.participationMethods = new ArrayList<PopinfoEventItem>();

        for (StringPair pair : pairs) {
            this.addField(ctx, pair.first, pair.second);
        }

        this.addLatestWakeupTime(ctx);
    }

    private void addField(Context ctx, String key, Object value) {
        try {
            this.payload.put(key, value);
            // A token key also sends the stored c2dm availability flag next to it.
            if (key.equals("token")) {
                this.payload.put("c2dm", PreferenceStore.readBoolean(ctx, "popinfo_c2dm_available"));
            } else if (key.equals("push_enabled") || key.equals("location_enabled")
                    || key.equals("wifi_enabled") || key.equals("bluetooth_enabled")) {
                // For example, push_enabled becomes pushEnabled, paired with the value's string
                // form such as "true".
                String camelVar = key.replace("_enabled", "Enabled");
                this.participationMethods.add(new PopinfoEventItem(camelVar, value.toString()));
            }
        } catch (Throwable tr) {
            // A JSONException from put escapes here unchecked through sneakyThrow, since this
            // method declares no checked exception.
            throw sneakyThrow(tr);
        }
    }

    private void addLatestWakeupTime(Context ctx) throws JSONException {
        this.payload.put("latest_wakeup_time", PreferenceStore.readString(ctx, "popinfo_latest_wakeup_time"));
    }

    @Override
    protected JSONObject requestJson(Context ctx) {
        try {
            String uid = PreferenceStore.readString(ctx, "popinfo_id");
            String endpoint = String.format("https://users.pushservice.example/api/3.0/users/update/android/%s/", uid);
            try {
                post(endpoint, this.payload);
            } catch (IOException ioe) {
                // on error E22049 the timestamp is fetched again, the error is still passed on
                if (ioe.getMessage() != null && ioe.getMessage().startsWith("E22049")
                        && this.reinstatedFlagOnError) {
                    SdkInitializer.fetchTimestamp(ctx);
                }
                throw ioe;
            }

            if (this.participationMethods.size() > 0) {
                String rawData = EventTracking.buildQueryString(this.participationMethods);
                EventTracking.addEventTracking(ctx, "_update.status", rawData);
            }
            return null;
        } catch (Throwable tr) {
            // Rethrows IOException and anything else unchanged, even though requestJson declares
            // no checked exception, so callers still see the failure.
            throw sneakyThrow(tr);
        }
    }

    private boolean reinstatedFlagOnError = false;

    // rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable tr) throws T {
        // Erasure makes the cast unchecked, so the original throwable is thrown unchanged; the
        // return type only lets callers write throw sneakyThrow.
        throw (T) tr;
    }
}
