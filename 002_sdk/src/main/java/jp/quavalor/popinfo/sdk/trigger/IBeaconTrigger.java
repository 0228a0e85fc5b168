/*
 * Parses an iBeacon advertisement from a raw BLE scan record into uuid, major, minor and signal
 * strength, and exposes it as a ScanResult2 so BluetoothScan can look up unsent info ids and
 * report it. Instances come only from fromScanRecord, since the constructor is private.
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

import org.json.JSONException;
import org.json.JSONObject;

public final class IBeaconTrigger extends ScanResult2 {
	public String uuid;
	public int major;
	public int minor;
	public int rssi;

	private IBeaconTrigger() {}

	public static IBeaconTrigger fromScanRecord(int rssi, byte[] scanRecord) {
		// Bytes up to index 28 are read, so records shorter than 30 bytes are rejected before any
		// indexing.
		final int limit = 30;
		if (scanRecord.length < limit) {
			return null;
		}

		// The fixed header bytes at offsets 0 and 3 through 8 must match exactly, otherwise the
		// record is not parsed. A byte of 0xFF is promoted to the int -1, which equals 0xFFFFFFFF,
		// so the offset-4 check matches that byte.
		if (scanRecord[0] != 0x02 || scanRecord[3] != 0x1A || scanRecord[4] != 0xFFFFFFFF || scanRecord[5] != 0x4C || scanRecord[6] != 0x00 || scanRecord[7] != 0x02 || scanRecord[8] != 0x15) {
			return null;
		}

		StringBuilder uuidBuilder = new StringBuilder();
		// Bytes 9 to 24 are the 16 uuid bytes, each written as two hex digits.
		for (int i = 9; i <= 24; i++) {
			int b = scanRecord[i] & 0xFF;
			uuidBuilder.append(Character.forDigit((b >> 4) & 0x0F, 16));
			uuidBuilder.append(Character.forDigit(b & 0x0F, 16));
			// A hyphen after the bytes at 12, 14, 16 and 18 yields groups of 8-4-4-4-12 hex
			// digits, for example "01234567-89ab-cdef-0123-456789abcdef".
			if (i == 12 || i == 14 || i == 16 || i == 18) {
				uuidBuilder.append('-');
			}
		}

		IBeaconTrigger trigger = new IBeaconTrigger();
		trigger.uuid = uuidBuilder.toString().toLowerCase();
		// These are big-endian 16-bit values: bytes 0x01 and 0x02 give (1 << 8) + 2 = 258. Masking
		// with 0xFF stops negative bytes from sign-extending.
		trigger.major = ((scanRecord[25] & 0xFF) << 8) + (scanRecord[26] & 0xFF);
		trigger.minor = ((scanRecord[27] & 0xFF) << 8) + (scanRecord[28] & 0xFF);
		trigger.rssi = rssi;

		return trigger;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject body = new JSONObject();
		body.put("type", "iBeacon");
		body.put("uuid", uuid);
		body.put("major", major);
		body.put("minor", minor);
		body.put("rssi", rssi);
		return body;
	}

	@Override
	public String buildSelection() {
		// Inlines the escaped uuid with an "_iBeacon" suffix, together with the integer rssi.
		return String.format("name_type = %s AND rssi <= %d",
				DatabaseUtils.sqlEscapeString(uuid + "_iBeacon"),
				rssi);
	}

	@Override
	public String getCategory() {
		return "bluetooth";
	}

	@Override
	public String toQueryString() {
		try {
			// major and minor are ints, so only the uuid needs URL encoding.
			return "minor=" + minor + "&major=" + major + "&uuid=" + URLEncoder.encode(uuid, "UTF-8") + "&type=iBeacon";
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
			SQLiteDatabase db = TriggerDatabase.openReadable(context);
            long now = System.currentTimeMillis();
			// A rule can name a uuid alone, a uuid and major, or all three, and NULL columns act
			// as wildcards. The rule's rssi threshold must be at or below the reading. Ids already
			// sent, and ids inside an active do_not_retry window, are excluded.
			c = db.rawQuery(
					"SELECT * FROM ibeacon LEFT JOIN sent USING (info_id) LEFT JOIN do_not_retry USING (info_id) " +
					"WHERE (uuid = ? AND major IS NULL AND minor IS NULL AND rssi <= ? " +
					"OR uuid = ? AND major = ? AND minor IS NULL AND rssi <= ? " +
					"OR uuid = ? AND major = ? AND minor = ? AND rssi <= ?) " +
					"AND sent.info_id IS NULL " +
                    "AND (do_not_retry.info_id IS NULL OR ? NOT BETWEEN start AND end)",
					new String[] { uuid, String.valueOf(rssi), uuid, String.valueOf(major), String.valueOf(rssi), uuid, String.valueOf(major), String.valueOf(minor), String.valueOf(rssi), String.valueOf(now) }
			);
			int idColumn = c.getColumnIndex("info_id");
			HashMap<Integer, ScanResult2> result = new HashMap<Integer, ScanResult2>();
			while (c.moveToNext()) {
				// Every matching id points to this one trigger.
				result.put(c.getInt(idColumn), this);
			}
			return result;
		} catch (SQLException e) {
			return new HashMap<Integer, ScanResult2>();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

}
