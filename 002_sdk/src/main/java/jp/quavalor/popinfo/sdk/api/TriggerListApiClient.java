/*
 * Downloads the trigger list for this app and mirrors it into the wifi, blu300 and ibeacon tables
 * of the trigger database. onResponse does nothing when the response's "hash" equals the hash
 * saved after the last import. Otherwise every entry of each info's "watch" array becomes a row
 * tagged with that info's info_id and is sorted by type. The three tables are then emptied and
 * refilled in one transaction, and the new hash is saved only after the transaction is marked
 * successful, so a failed import is tried again on the next fetch.
 */
package jp.quavalor.popinfo.sdk.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.util.BatchInserter;
import jp.quavalor.popinfo.sdk.trigger.TriggerDatabase;
import jp.quavalor.popinfo.sdk.error.ApiResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TriggerListApiClient extends ApiClient {

    public TriggerListApiClient(Context context) {
        super(context);
    }

    @Override
    protected JSONObject requestJson(Context context) throws IOException {
        String appId = ManifestConfig.getMetaString(context, "POPINFO_APP_ID");
        // The manifest meta-data value POPINFO_APP_ID becomes the file name, so app id abc fetches
        // .../android/abc.json.
        return get(String.format("https://static.push-service.example/api/3.0/trigger/list/android/%s.json", appId));
    }

    @Override
    protected void onResponse(Context context, JSONObject json) throws IOException {
        String lastModified = null;
        try {
            // A response without "hash" aborts the import before anything is parsed or written.
            lastModified = json.getString("hash");
        } catch (JSONException e) {
            throw new ApiResponseException(e);
        }
        final String LAST_TRIGGER_LIST_HASH = "popinfo_last_trigger_list_hash";
        // TextUtils.equals also treats two nulls as equal; a match means the tables already hold
        // this list.
        if (TextUtils.equals(lastModified, PreferenceStore.readString(context, LAST_TRIGGER_LIST_HASH))) {
            return;
        }

        // Rows are collected in memory first, so a JSON error part way through throws before the
        // database is touched and the previous lists stay intact.
        List<ContentValues> wifiList = new ArrayList<ContentValues>();
        List<ContentValues> blu300List = new ArrayList<ContentValues>();
        List<ContentValues> ibeaconList = new ArrayList<ContentValues>();

        try {
            JSONArray infos = json.getJSONArray("infos");
            for (int i = 0, len = infos.length(); i < len; i++) {
                JSONObject infoItem = infos.getJSONObject(i);
                // Each trigger row carries its parent's info_id, so one info can produce several
                // rows across the three tables.
                int infoId = infoItem.getInt("info_id");
                JSONArray watch = infoItem.getJSONArray("watch");
                for (int j = 0, len2 = watch.length(); j < len2; j++) {
                    JSONObject triggerItem = watch.getJSONObject(j);
                    String type = triggerItem.getString("type");
                    ContentValues newItem = new ContentValues();
                    newItem.put("info_id", infoId);
                    // This check stands apart from the chain below; a WiFi entry matches neither
                    // later branch, and entries of any other type are skipped without error.
                    if (type.equals("WiFi")) {
                        if (triggerItem.has("essid")) {
                            newItem.put("essid", triggerItem.getString("essid"));
                        }
                        if (triggerItem.has("bssid")) {
                            // Lowercased for storage, so "AA:BB" is stored as "aa:bb".
                            newItem.put("bssid", triggerItem.getString("bssid").toLowerCase());
                        }
                        if (triggerItem.has("rssi")) {
                            newItem.put("rssi", triggerItem.getInt("rssi"));
                        } else {
                            newItem.put("rssi", -1000);
                        }
                        wifiList.add(newItem);
                    }
                    if (type.equals("BLU300")) {
                        // decrypt_key is required: a BLU300 entry without it throws and aborts the
                        // whole import.
                        newItem.put("decrypt_key", triggerItem.getString("decrypt_key"));
                        if (triggerItem.has("device_id")) {
                            newItem.put("device_id", triggerItem.getString("device_id"));
                        }
                        if (triggerItem.has("rssi")) {
                            newItem.put("rssi", triggerItem.getInt("rssi"));
                        } else {
                            // rssiが無い場合は-1000を挿入する
                            newItem.put("rssi", -1000);
                        }
                        blu300List.add(newItem);
                    } else if (type.equals("iBeacon")) {
                        // uuid is required and lowercased; major and minor are optional and read
                        // with getString, which also accepts numeric JSON values.
                        newItem.put("uuid", triggerItem.getString("uuid").toLowerCase());
                        if (triggerItem.has("major")) {
                            newItem.put("major", triggerItem.getString("major"));
                        }
                        if (triggerItem.has("minor")) {
                            newItem.put("minor", triggerItem.getString("minor"));
                        }
                        if (triggerItem.has("rssi")) {
                            newItem.put("rssi", triggerItem.getInt("rssi"));
                        } else {
                            // rssiが無い場合は-1000を挿入する
                            newItem.put("rssi", -1000);
                        }
                        ibeaconList.add(newItem);
                    }
                }
            }
        } catch (JSONException e) {
            throw new ApiResponseException(e);
        }

        SQLiteDatabase db = null;
        try {
            // Deletes and inserts share one transaction, so a SQLiteException in any step rolls
            // all three tables back together and the hash is not saved.
            db = TriggerDatabase.openWritable(context);
            db.beginTransaction();
            db.delete("wifi", null, null);
            db.delete("blu300", null, null);
            db.delete("ibeacon", null, null);
            BatchInserter.insertAll(db, "wifi", wifiList);
            BatchInserter.insertAll(db, "blu300", blu300List);
            BatchInserter.insertAll(db, "ibeacon", ibeaconList);
            db.setTransactionSuccessful();

            PreferenceStore.writeString(context, LAST_TRIGGER_LIST_HASH, lastModified);
        } catch (SQLiteException e) {
        } finally {
            if (db != null) {
                // Commits only if setTransactionSuccessful was reached; otherwise the deletes and
                // inserts are rolled back.
                db.endTransaction();
            }
        }
    }
}
