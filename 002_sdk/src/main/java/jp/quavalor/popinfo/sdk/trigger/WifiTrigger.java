/*
 * One Wi-Fi access point seen in a scan, held as SSID, lowercase BSSID and signal level, and
 * exposed as a ScanResult2. WifiScan builds one per scan result, and findUnsent matches it against
 * the wifi rules in the trigger database.
 */
package jp.quavalor.popinfo.sdk.trigger;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// WifiScan finds trigger around the device it is located
public final class WifiTrigger extends ScanResult2 {
	public String ssid;
	public String bssid;
	public int rssi;

	/**
	 * Leaves all fields null or 0.
	 */
	public WifiTrigger() {}

	public WifiTrigger(ScanResult nativeScanResult) {
		ssid = nativeScanResult.SSID;
		// Lowercased, so the bssid used in the query, JSON and query string is always lowercase;
		// the SSID is kept exactly as reported.
		bssid = nativeScanResult.BSSID.toLowerCase();
		rssi = nativeScanResult.level;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject body = new JSONObject();
		body.put("type", "WiFi");
		// The JSON key is "essid" even though the field is named ssid.
		body.put("essid", ssid);
		body.put("bssid", bssid);
		body.put("rssi", rssi);
		return body;
	}

	@Override
	public String buildSelection() {
		// Matches either the SSID with an "_ESSID" suffix or the BSSID with a "_BSSID" suffix,
		// both escaped, together with the integer rssi threshold.
		return String.format("(name_type = %s OR name_type = %s) AND rssi <= %d",
				DatabaseUtils.sqlEscapeString(ssid + "_ESSID"),
				DatabaseUtils.sqlEscapeString(bssid + "_BSSID"),
				rssi
		);
	}

	@Override
	public String getCategory() {
		return "wifi";
	}

	@Override
	public String toQueryString() {
		try {
			// Carries no type parameter, unlike the other triggers.
			return "bssid=" + URLEncoder.encode(bssid, "UTF-8") + "&essid=" + URLEncoder.encode(ssid, "UTF-8");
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
			// Order follows the eight placeholders: ssid and rssi, then bssid and rssi, then ssid,
			// bssid and rssi, then now.
			String[] args = new String[] { ssid, String.valueOf(rssi), bssid, String.valueOf(rssi), ssid, bssid, String.valueOf(rssi), String.valueOf(now) };
			SQLiteDatabase db = TriggerDatabase.openReadable(context);
			// A wifi rule can name only an essid, only a bssid, or both, and NULL acts as a
			// wildcard. For example, a rule with essid "Shop", bssid NULL and rssi -75 matches any
			// access point named "Shop" read at -60. Sent ids and ids inside an active
			// do_not_retry window are dropped.
			c = db.rawQuery(
					"SELECT * FROM wifi LEFT JOIN sent USING (info_id) LEFT JOIN do_not_retry USING (info_id) " +
					"WHERE (essid = ? AND bssid IS NULL AND rssi <= ? " +
					"OR essid IS NULL AND bssid = ? AND rssi <= ? " +
					"OR essid = ? AND bssid = ? AND rssi <= ?) " +
					"AND sent.info_id IS NULL " +
                    "AND (do_not_retry.info_id IS NULL OR ? NOT BETWEEN start AND end)",
					args
			);
			int idColumn = c.getColumnIndex("info_id");
			HashMap<Integer, ScanResult2> result = new HashMap<Integer, ScanResult2>();
			while (c.moveToNext()) {
				result.put(c.getInt(idColumn), this);
			}
			return result;
		} catch (SQLException e) {
			// Database errors give an empty map, so WifiScan's merge adds nothing for this access
			// point.
			return new HashMap<Integer, ScanResult2>();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

}
