/*
 * Tracks how long beacon-like devices stay in range, keeping one "stay_list" row per reading
 * value. handleScan looks up the row: a new value is admitted only if it matches the "whitelist"
 * table, which supplies its exit threshold; a known value is either refreshed with its peak signal
 * or, when the signal drops below that threshold, closed. Entries and exits are also recorded as
 * "_<category>.in" and "_<category>.out" events through EventTracking. processExpiredStays closes
 * rows that have not been refreshed within a timeout, and uploadStayLog hands uploading to
 * StayUploader.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.CallbackDispatcher;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.device.BeaconReading;
import jp.quavalor.popinfo.sdk.net.StayUploader;
import util.AnalyticsTracker;

@Instrumented
public abstract class StayTracker {

    /**
     * Keeps the strongest RSSI seen so far and stamps the row with the current time, which keeps
     * it from expiring. For example a reading of -70 on a row with maxRssi -60 leaves -60.
     */
    private static void updateStayEntry(Context context, BeaconReading reading, StayRecord record) {
        SQLException err;
        try {
            SQLiteDatabase db = EventDatabaseHelper.openWritableDatabase(context);
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("max_rssi", Math.max(reading.getRssi(), record.maxRssi));
            values.put("updated", now);
            String[] whereArgs = new String[]{record.value};
            if (db != null) {
                db.update("stay_list", values, "event_value = ?", whereArgs);
            } else {
                SQLiteInstrumentation.update(db, "stay_list", values, "event_value = ?", whereArgs);
            }
        } catch (SQLException e) {
            err = e;
            PLog.e(err);
        }
    }

    /**
     * The ".out" event is recorded before the row is removed, so it is kept even if the delete
     * then fails.
     */
    private static void deleteStayEntry(Context context, StayRecord record) {

        EventTracking.addEventTracking(context,
                com.newrelic.agent.android.ndk.a_2.j(new StringBuilder("_"), record.category, ".out"),
                record.value + "&maxRssi=" + record.maxRssi);

        SQLException err;
        try {
            SQLiteDatabase db = EventDatabaseHelper.openWritableDatabase(context);
            String[] whereArgs = new String[]{record.value};
            if (db != null) {
                db.delete("stay_list", "event_value = ?", whereArgs);
            } else {
                SQLiteInstrumentation.delete(db, "stay_list", "event_value = ?", whereArgs);
            }
        } catch (SQLException e) {
            err = e;
            PLog.e(err);
        }
    }

    /**
     * Returns the single stay row for the reading's value, or null when there is none or the query
     * throws SQLiteException.
     */
    private static StayRecord queryStayRecord(Context context, BeaconReading reading) {
        Cursor cursor;
        Cursor cursor2 = null;
        StayRecord record;
        try {
            SQLiteDatabase db = EventDatabaseHelper.openReadableDatabase(context);
            String where = "event_value = ?";
            String[] whereArgs = new String[]{reading.getValue()};
            if (db != null) {
                cursor = db.query("stay_list", null, where, whereArgs, null, null, null, "1");
            } else {
                cursor = SQLiteInstrumentation.query(db, "stay_list", null, where, whereArgs, null, null, null, "1");
            }
            cursor2 = cursor;

            if (cursor2.moveToFirst()) {
                record = new StayRecord(cursor2);
                return record;
            }
            return null;
        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
        }

        return null;
    }


    /**
     * The filter comes from the reading itself and is passed without arguments; the first matching
     * whitelist row provides rssi_out.
     */
    private static WhitelistRecord queryWhitelist(Context context, BeaconReading reading) {
        Cursor cursor;
        Cursor cursor2 = null;
        WhitelistRecord record;
        try {
            SQLiteDatabase db = EventDatabaseHelper.openReadableDatabase(context);
            String where = reading.getWhitelistFilter();
            if (db != null) {
                cursor = db.query("whitelist", null, where, null, null, null, null, "1");
            } else {
                cursor = SQLiteInstrumentation.query(db, "whitelist", null, where, null, null, null, null, "1");
            }
            cursor2 = cursor;
            if (cursor2.moveToFirst()) {
                record = new WhitelistRecord(cursor2);
                return record;
            }
            return null;
        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
        }

        return null;
    }

    /**
     * Copies the whitelist's rssi_out into the new row so later scans compare against it, and
     * starts max_rssi at the entry reading.
     */
    private static void insertStayEntry(Context context, BeaconReading reading, WhitelistRecord whitelistRecord) {
        CallbackDispatcher.notifyWhiteListDeviceIn(context, reading);
        String value = reading.getValue();
        String category = reading.getCategory();
        int rssi = reading.getRssi();
        // The ".in" event is recorded before the insert, so it is kept even when insertOrThrow
        // fails.
        EventTracking.addEventTracking(context, AnalyticsTracker.concat("_", category, ".in"), value + "&rssi=" + rssi);
        SQLException err;
        try {
            SQLiteDatabase db = EventDatabaseHelper.openWritableDatabase(context);
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("event_value", value);
            values.put("event_category", category);
            values.put("rssi_out", Integer.valueOf(whitelistRecord.rssiOut));
            values.put("max_rssi", Integer.valueOf(rssi));
            values.put("updated", Long.valueOf(now));
            if (db != null) {
                db.insertOrThrow("stay_list", null, values);
            } else {
                SQLiteInstrumentation.insertOrThrow(db, "stay_list", null, values);
            }
        } catch (SQLException e) {
            err = e;
            PLog.e(err);
        }
    }

    /**
     * An unknown value that is not whitelisted is ignored. For a known row with rssi_out -80, a
     * reading of -85 ends the stay and -75 refreshes it; a reading equal to -80 also refreshes it.
     */
    public static void handleScan(Context context, BeaconReading reading) {
        StayRecord stayRecord = queryStayRecord(context, reading);
        if (stayRecord == null) {
            WhitelistRecord whitelistRecord = queryWhitelist(context, reading);
            if (whitelistRecord != null) {
                insertStayEntry(context, reading, whitelistRecord);
                return;
            }
            return;
        }
        int rssi = reading.getRssi();
        if (rssi < stayRecord.rssiOut) {
            deleteStayEntry(context, stayRecord);
        } else {
            updateStayEntry(context, reading, stayRecord);
        }
    }

    public static void uploadStayLog(Context context) {
        try {
            new StayUploader(context).upload();
        } catch (IOException e) {
            PLog.e(e);
        }
    }

    /**
     * A row counts as expired when its updated time lies outside [now - timeoutMs, now]; with
     * timeoutMs 60000 and now 1000000, rows updated before 940000 or after 1000000 are closed. The
     * rows are read, each gets an ".out" event, and rows matching the same condition are then
     * deleted, all inside one transaction.
     */
    public static void processExpiredStays(Context context, String category, long timeoutMs) {
        Cursor cursor;
        SQLException err;
        Cursor cursor2 = null;
        SQLiteDatabase db = null;
        try {
            db = EventDatabaseHelper.openWritableDatabase(context);
            db.beginTransaction();
            String where = "event_category = ? AND updated NOT BETWEEN ? AND ?";
            long now = System.currentTimeMillis();
            String[] whereArgs = new String[]{category, String.valueOf(now - timeoutMs), String.valueOf(now)};
            cursor = SQLiteInstrumentation.query(db, "stay_list", null, where, whereArgs, null, null, null);
            cursor2 = cursor;
            while (cursor2.moveToNext()) {
                deleteStayEntry(context, new StayRecord(cursor2));
            }
            SQLiteInstrumentation.delete(db, "stay_list", where, whereArgs);
            // Without this the endTransaction call in finally rolls the work back, as it does when
            // an SQLException is thrown.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            err = e;
            PLog.e(err);
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
