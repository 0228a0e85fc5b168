/*
 * Downloads the event whitelist and replaces the whitelist table of the event database with it.
 * Like the trigger list, an unchanged "hash" skips the update, and the new hash is saved only
 * after the delete and inserts succeed in one transaction. Each kept entry becomes a name_type key
 * with rssi and rssi_out values, which PresenceTracker queries per scan.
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
import jp.quavalor.popinfo.sdk.error.ApiResponseException;
import jp.quavalor.popinfo.sdk.storage.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WhitelistApiClient extends ApiClient {

    public WhitelistApiClient(Context context) {
        super(context);
    }

    @Override
    protected JSONObject requestJson(Context context) throws IOException {
        String appId = ManifestConfig.getMetaString(context, "POPINFO_APP_ID");
        return get(String.format("https://static.push-service.example/api/3.0/event/whitelist/android/%s.json", appId));
    }

    @Override
    protected void onResponse(Context context, JSONObject json) throws IOException {
        String lastModified = null;
        try {
            lastModified = json.getString("hash");
        } catch (JSONException e) {
            throw new ApiResponseException(e);
        }
        final String LAST_WHITELIST_HASH = "popinfo_last_whitelist_hash";
        // A match means the stored whitelist already reflects this response, so nothing is parsed
        // or written.
        if (TextUtils.equals(lastModified, PreferenceStore.readString(context, LAST_WHITELIST_HASH))) {
            return;
        }

        // Entries are parsed fully before the database is opened, so malformed JSON leaves the
        // existing whitelist untouched.
        List<ContentValues> newList = new ArrayList<ContentValues>();

        try {
            JSONArray whitelist = json.getJSONArray("whitelist");
            for (int i = 0, len = whitelist.length(); i < len; i++) {
                JSONObject whitelistItem = whitelist.getJSONObject(i);
                String type = whitelistItem.getString("type");
                ContentValues newItem = new ContentValues();
                // name_type is the name plus "_" plus the type. BSSID and iBeacon names are lowercased
                // first, as the scans report them, so "AB:CD" becomes "ab:cd_BSSID".
                if (type.equals("BSSID") || type.equals("iBeacon")) {
                    String value = whitelistItem.getString("name");
                    newItem.put("name_type", value.toLowerCase() + "_" + type);
                } else if (type.equals("ESSID") || type.equals("BLU300")) {
                    newItem.put("name_type", whitelistItem.getString("name") + "_" + type);
                } else {
                    // Entries of other types are dropped silently rather than failing the import.
                    continue;
                }
                // There is no default here: a kept entry without rssi or rssi_out throws and
                // aborts the whole import.
                newItem.put("rssi", whitelistItem.getInt("rssi"));
                newItem.put("rssi_out", whitelistItem.getInt("rssi_out"));
                newList.add(newItem);
            }
        } catch (JSONException e) {
            throw new ApiResponseException(e);
        }

        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.writableDatabase(context);
            db.beginTransaction();
            db.delete("whitelist", null, null);
            BatchInserter.insertAll(db, "whitelist", newList);
            db.setTransactionSuccessful();

            PreferenceStore.writeString(context, LAST_WHITELIST_HASH, lastModified);
        } catch (SQLiteException e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
