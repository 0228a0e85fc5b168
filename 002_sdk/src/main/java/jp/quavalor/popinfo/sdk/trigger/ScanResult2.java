package jp.quavalor.popinfo.sdk.trigger;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A detected Wi-Fi access point or beacon, matched against the trigger list and the whitelist.
 */
public abstract class ScanResult2 {

	/** The detection as the trigger/send request's "event". */
	public abstract JSONObject toJson() throws JSONException;

	/** Selection of the whitelist rows that this detection matches. */
	public abstract String buildSelection();

	/** "wifi" or "bluetooth". */
	public abstract String getCategory();

	/** The detection as URL parameters: the stay's event value. */
	public abstract String toQueryString();

	public abstract int getRssi();

	/** Trigger ids that match this detection and were not sent yet. */
	public abstract HashMap<Integer, ScanResult2> findUnsent(Context context);

	public JSONObject getEvent() throws JSONException {
		return toJson();
	}

	public String getWhitelistSelection() {
		return buildSelection();
	}

	public String getEventValue() {
		return toQueryString();
	}

	public String getEventCategory() {
		return getCategory();
	}
}
