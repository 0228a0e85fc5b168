/*
 * Wraps one BLU300 detection (a decrypt key read from manifest meta-data, plus the device id and
 * signal strength) as a ScanResult2, so it can be written as JSON or a query string and matched
 * against the local trigger database. BluetoothScan builds one per discovered message and calls
 * findUnsent; any info ids it returns are sent in a TriggerRequest.
 */
package jp.quavalor.popinfo.sdk.trigger;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.quavalor.popinfo.sdk.ManifestConfig;

import org.json.JSONException;
import org.json.JSONObject;

// BluetoothScan finds trigger advertised by the device it detects
public final class Blu300Trigger extends ScanResult2 {
	public String decryptKey;
	public String deviceId;
	public int rssi;

	/**
	 * fields is the array delivered by the scan library; index 11 is read as the device id and
	 * index 3 as the signal strength, so the array needs at least 12 entries.
	 */
	public Blu300Trigger(Context context, String[] fields) {
		this.decryptKey = ManifestConfig.getMetaString(context, "POPINFO_BLU300_DECRYPT_KEY");

		this.deviceId = fields[11];

		try {
			// A non-numeric value leaves rssi at 0.
			this.rssi = Integer.parseInt(fields[3]);
		} catch (NumberFormatException e) {
			this.rssi = 0;
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject body = new JSONObject();
		body.put("type", "BLU300");
		body.put("decrypt_key", decryptKey);
		body.put("device_id", deviceId);
		body.put("rssi", rssi);
		return body;
	}

	@Override
	public String buildSelection() {
		// Values are inlined, not bound: the key gets the "_BLU300" suffix and is quoted by
		// sqlEscapeString, and rssi is an int, so %d cannot carry SQL text.
		return String.format("name_type = %s AND rssi <= %d",
				DatabaseUtils.sqlEscapeString(decryptKey + "_BLU300"),
				rssi);
	}

	@Override
	public String getCategory() {
		return "bluetooth";
	}

	@Override
	public String toQueryString() {
		try {
			return "device_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&decrypt_key=" + URLEncoder.encode(decryptKey, "UTF-8") + "&type=BLU300";
		} catch (UnsupportedEncodingException e) {
			return null;
		}	
	}

	@Override
	public int getRssi() {
		return rssi;
	}

	@Override
	public HashMap<Integer, ScanResult2> findUnsent(Context context) {
		Cursor c = null;
		try {
			long now = System.currentTimeMillis();
			// Order must match the six placeholders below: key and rssi for the any-device rule,
			// then key, device id and rssi for the one-device rule, then the current time for the
			// retry window.
			String[] args = new String[] { decryptKey, String.valueOf(rssi), decryptKey, deviceId, String.valueOf(rssi), String.valueOf(now) };
			SQLiteDatabase db = TriggerDatabase.openReadable(context);
			// A blu300 row matches when its key equals ours, its device_id is NULL (any device) or
			// equal to ours, and its rssi threshold is at or below the reading. For example, a
			// threshold of -80 matches a reading of -70 but not -90. Rows already in sent, or
			// whose do_not_retry window contains now, are excluded.
			c = db.rawQuery(
					"SELECT * FROM blu300 LEFT JOIN sent USING (info_id) LEFT JOIN do_not_retry USING (info_id) " +
					"WHERE (decrypt_key = ? AND device_id IS NULL AND rssi <= ? " +
					"OR decrypt_key = ? AND device_id = ? AND rssi <= ?) " +
					"AND sent.info_id IS NULL " +
                    "AND (do_not_retry.info_id IS NULL OR ? NOT BETWEEN start AND end)",
					args
			);
			int idColumn = c.getColumnIndex("info_id");
			HashMap<Integer, ScanResult2> result = new HashMap<Integer, ScanResult2>();
			while (c.moveToNext()) {
				// Every matching info id maps to this same trigger object, and duplicate ids
				// collapse into one key.
				result.put(c.getInt(idColumn), this);
			}
			return result;
		} catch (SQLException e) {
			// Database errors yield an empty map, which callers treat as nothing to send.
			return new HashMap<Integer, ScanResult2>();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

}
