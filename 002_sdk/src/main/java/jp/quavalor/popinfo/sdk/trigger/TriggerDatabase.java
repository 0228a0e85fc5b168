/*
 * Local SQLite store of trigger rules. It has one table each for wifi, blu300 and ibeacon rules,
 * keyed by info_id, plus sent and do_not_retry. The trigger classes left-join these two by info_id
 * to exclude ids already sent or inside a retry window. All access goes through one shared helper.
 */
package jp.quavalor.popinfo.sdk.trigger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class TriggerDatabase extends SQLiteOpenHelper {

	private static TriggerDatabase instance = null;

	private TriggerDatabase(Context context) {
		// This is version 1 and onUpgrade is empty, so raising this number would not alter
		// existing tables.
		super(context, "popinfo_trigger.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE wifi (info_id INTEGER, essid TEXT, bssid TEXT, rssi INTEGER);");
		db.execSQL("CREATE TABLE blu300 (info_id INTEGER, decrypt_key TEXT, device_id TEXT, rssi INTEGER);");
		db.execSQL("CREATE TABLE ibeacon (info_id INTEGER, uuid TEXT, major INTEGER, minor INTEGER, rssi INTEGER);");
		db.execSQL("CREATE TABLE sent (info_id INTEGER PRIMARY KEY);");
		// The finders compare start and end against System.currentTimeMillis().
		db.execSQL("CREATE TABLE do_not_retry (info_id INTEGER PRIMARY KEY, start INTEGER, end INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * synchronized so concurrent first calls create only one helper; the helper keeps the context
	 * from the first call.
	 */
	private static synchronized TriggerDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new TriggerDatabase(context);
		}
		return instance;
	}

	public static SQLiteDatabase openReadable(Context context) {
		return getInstance(context).getReadableDatabase();
	}

	public static SQLiteDatabase openWritable(Context context) {
		return getInstance(context).getWritableDatabase();
	}
}
