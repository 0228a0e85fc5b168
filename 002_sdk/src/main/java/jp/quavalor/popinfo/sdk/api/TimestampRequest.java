/*
 * Fetches a server timestamp for this install and keeps it locally. requestJson builds a GET URL
 * from the app id in the manifest metadata and the stored user id. onResponse saves the returned
 * "time" string in preferences, where UserUpdateRequest later reads it as latest_wakeup_time.
 */
package jp.quavalor.popinfo.sdk.api;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.error.ApiResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimestampRequest extends ApiClient {
    public TimestampRequest(Context ctx) {
        super(ctx);
    }

    @Override
    protected JSONObject requestJson(Context ctx) throws IOException {
        String uid = PreferenceStore.readString(ctx, "popinfo_id");
        String appId = ManifestConfig.getMetaString(ctx, "POPINFO_APP_ID");
        String endpoint = String.format(
                "https://users.pushservice.example/api/3.0/users/timestamp/android/%s/%s/", appId, uid);
        return get(endpoint);
    }

    @Override
    protected void onResponse(Context ctx, JSONObject responseBody) throws IOException {
        // A body without a string "time" makes getString throw, which is reported as
        // ApiResponseException and leaves the stored value unchanged.
        try {
            String time = responseBody.getString("time");
            PreferenceStore.writeString(ctx, "popinfo_latest_wakeup_time", time);
        } catch (JSONException e) {
            throw new ApiResponseException(e);
        }
    }
}
