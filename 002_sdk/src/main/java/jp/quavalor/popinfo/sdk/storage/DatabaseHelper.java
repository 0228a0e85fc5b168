/*
 * SQLite helper for the event database, holding the whitelist and the open stays. One lazily
 * created instance backs both static accessors, so every caller shares the same helper, and the
 * schema is created when the database is first opened.
 */
package jp.quavalor.popinfo.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;

    public static SQLiteDatabase readableDatabase(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    public static SQLiteDatabase writableDatabase(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    private DatabaseHelper(Context context) {
        // Schema version 1; since onUpgrade is empty, raising this number would leave existing
        // tables unchanged.
        super(context, "popinfo_event.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls create only one helper; the context from the first
     * call is the one kept.
     */
    private synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Primary keys allow one whitelist row per name and type and at most one open stay per
        // event value, which entryStay's insertOrThrow depends on.
        db.execSQL("CREATE TABLE whitelist (name_type TEXT PRIMARY KEY, rssi INTEGER, rssi_out INTEGER);");
        db.execSQL("CREATE TABLE stay_list (event_value TEXT PRIMARY KEY, event_category TEXT, rssi_out INTEGER, max_rssi INTEGER, updated INTEGER);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
