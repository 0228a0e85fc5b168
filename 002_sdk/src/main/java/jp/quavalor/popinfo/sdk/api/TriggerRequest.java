/*
 * Reports trigger events to the server and stores its verdict for each info id. The constructor
 * builds the JSON payload once, so its timestamp is the build time rather than the send time.
 * requestJson posts that payload, and onResponse records each processed id in the "sent" or
 * "do_not_retry" table inside one transaction.
 */
package jp.quavalor.popinfo.sdk.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateFormat;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.trigger.ScanResult2;
import jp.quavalor.popinfo.sdk.trigger.TriggerDatabase;
import jp.quavalor.popinfo.sdk.error.ApiResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TriggerRequest extends ApiClient {
    /**
     * Built once in the constructor; requestJson only reads it.
     */
    private JSONObject payload;

    /**
     * Each map key becomes info_id and its value's event becomes event. Array order follows
     * HashMap iteration, and an empty map gives an empty triggers array.
     */
    public TriggerRequest(Context ctx, HashMap<Integer, ScanResult2> entries) throws JSONException {
        super(ctx);
        this.payload = new JSONObject();
        JSONArray triggerArray = new JSONArray();
        for (Map.Entry<Integer, ScanResult2> entry : entries.entrySet()) {
            JSONObject triggerObj = new JSONObject();
            triggerObj.put("info_id", entry.getKey());
            triggerObj.put("event", entry.getValue().getEvent());
            triggerArray.put(triggerObj);
        }

        this.payload.put("triggers", triggerArray);

        // The clock is read in the Asia/Tokyo zone whatever the device zone is.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        this.payload.put("timestamp", DateFormat.format("yyyy/MM/dd kk:mm:ss", cal).toString());
    }

    @Override
    protected synchronized JSONObject requestJson(Context ctx) throws IOException {
        String appId = ManifestConfig.getMetaString(ctx, "POPINFO_APP_ID");
        String uid = PreferenceStore.readString(ctx, "popinfo_id");
        String endpoint = String.format(
                "https://users.pushservice.example/api/3.0/trigger/send/android/%s/%s/", appId, uid);
        return post(endpoint, this.payload);
    }

    @Override
    protected void onResponse(Context ctx, JSONObject responseBody) throws IOException {
        SQLiteDatabase db = null;
        try {
            // If opening throws SQLiteException, db stays null and the finally block skips
            // endTransaction.
            db = TriggerDatabase.openWritable(ctx);
            db.beginTransaction();
            JSONArray processed = responseBody.getJSONArray("processed");
            int len = processed.length();
            for (int i = 0; i < len; i++) {
                JSONObject entry = processed.getJSONObject(i);
                ContentValues val = new ContentValues();
                val.put("info_id", entry.getInt("info_id"));
                String status = entry.getString("status");

                // Statuses other than these two are skipped without writing a row.
                if ("sent".equals(status)) {
                    db.replaceOrThrow("sent", null, val);
                } else if ("do_not_retry".equals(status)) {
                    long now = System.currentTimeMillis();
                    val.put("start", now);
                    // The 1000L factor makes this long arithmetic, so a large interval cannot
                    // overflow int; for example, interval 3600 gives end = now + 3,600,000 ms.
                    val.put("end", now + entry.getInt("interval") * 1000L);
                    db.replaceOrThrow("do_not_retry", null, val);
                }
            }
            // Reached only if every entry parsed and was written without error.
            db.setTransactionSuccessful();
        } catch (SQLiteException sqlError) {
            // database errors are ignored; the transaction is rolled back
        } catch (JSONException jsonErr) {
            // The finally block ends the transaction unmarked before this exception propagates, so
            // rows written earlier in the loop are rolled back.
            throw new ApiResponseException(jsonErr);
        } finally {
            if (db != null) db.endTransaction();
        }
    }
}
