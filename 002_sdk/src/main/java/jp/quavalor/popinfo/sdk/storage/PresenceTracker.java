/*
 * Tracks which whitelisted signals the device is currently staying near, using the stay_list table
 * as per-signal state. handleDetection takes each scan: with no open stay, a whitelist match opens
 * one and records an ".in" event; with an open stay, the scan either refreshes it, keeping the
 * highest RSSI and a new update time, or closes it with an ".out" event when weaker than the
 * stay's exit threshold. expireStays closes stays of a category that were not refreshed recently,
 * emitting the same ".out" events. Database errors are swallowed throughout, so a failed write
 * leaves the previous state in place.
 */
package jp.quavalor.popinfo.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.quavalor.popinfo.sdk.util.AlarmScheduler;
import jp.quavalor.popinfo.sdk.trigger.ScanResult2;
import jp.quavalor.popinfo.sdk.event.EventTracking;

public final class PresenceTracker {

    public static void scheduleWhitelistSync(Context context) {
        // Whitelist sync alarm with a three-hour (10,800,000 ms) interval.
        AlarmScheduler.setRandomizedRepeatingAlarm(context, 10800000L, "jp.quavalor.popinfo.sdk.action.WHITELIST");
    }

    public static void handleDetection(Context context, ScanResult2 scan) {
        StayRecord stay = findStay(context, scan);
        if (stay != null) {
            // A signal weaker than the stay's exit threshold ends the stay
            if (scan.getRssi() < stay.rssiOut) {
                removeStay(context, stay);
            } else {
                // A signal at or above the threshold keeps the stay: with rssiOut -80, a scan of
                // -80 merges while -81 ends it.
                mergeStay(context, stay, scan);
            }
        } else {
            // The whitelist is consulted only when no stay is open, so an open stay continues even
            // if its whitelist row has since been removed.
            WhitelistRecord whitelist = findWhitelist(context, scan);
            if (whitelist != null) {
                entryStay(context, whitelist, scan);
            }
        }
    }

    private static WhitelistRecord findWhitelist(Context context, ScanResult2 scan) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.readableDatabase(context);
            // The WHERE clause comes from the scan and the limit "1" returns at most one row; a
            // SQLiteException counts as no match.
            cursor = db.query("whitelist", null, scan.getWhitelistSelection(), null, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return new WhitelistRecord(cursor);
            }
            return null;
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void entryStay(Context context, WhitelistRecord whitelist, ScanResult2 scan) {
        String eventValue = scan.getEventValue();
        String eventCategory = scan.getEventCategory();
        int maxRssi = scan.getRssi();
        // The event is logged before the insert, so it is recorded even if the insert fails;
        // category X with RSSI -70 gives "_X.in" and "<value>&rssi=-70".
        EventTracking.addEventTracking(context, '_' + eventCategory + ".in", eventValue + "&rssi=" + maxRssi);
        try {
            SQLiteDatabase db = DatabaseHelper.writableDatabase(context);

            long now = System.currentTimeMillis();
            ContentValues cv = new ContentValues();
            cv.put("event_value", eventValue);
            cv.put("event_category", eventCategory);
            // The exit threshold is copied into the stay, so later whitelist changes do not affect
            // a stay that is already open.
            cv.put("rssi_out", whitelist.rssiOut);
            cv.put("max_rssi", maxRssi);
            cv.put("updated", now);
            // A duplicate event_value violates the primary key and throws; the exception is
            // swallowed.
            db.insertOrThrow("stay_list", null, cv);
        } catch (SQLException e) {
        }
    }

    private static StayRecord findStay(Context context, ScanResult2 scan) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.readableDatabase(context);
            // Stays are keyed by event value alone, regardless of category.
            cursor = db.query("stay_list", null, "event_value = ?", new String[] {
                scan.getEventValue()
            }, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return new StayRecord(cursor);
            }
            return null;
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void removeStay(Context context, StayRecord stay) {
        // Reports the strongest RSSI seen during the stay, e.g. "<value>&maxRssi=-60", before the
        // row is deleted.
        EventTracking.addEventTracking(context, '_' + stay.eventCategory + ".out", stay.eventValue + "&maxRssi=" + stay.maxRssi);
        try {
            SQLiteDatabase db = DatabaseHelper.writableDatabase(context);
            db.delete("stay_list", "event_value = ?", new String[] {
                stay.eventValue
            });
        } catch (SQLException e) {
        }
    }

    private static void mergeStay(Context context, StayRecord stay, ScanResult2 scan) {
        try {
            SQLiteDatabase db = DatabaseHelper.writableDatabase(context);

            // With a stored -70, a scan of -65 raises it to -65 while -75 keeps -70; refreshing
            // updated keeps the stay out of expireStays.
            int maxRssi = Math.max(scan.getRssi(), stay.maxRssi);
            long now = System.currentTimeMillis();
            ContentValues cv = new ContentValues();
            cv.put("max_rssi", maxRssi);
            cv.put("updated", now);
            db.update("stay_list", cv, "event_value = ?", new String[] {
                stay.eventValue
            });
        } catch (SQLException e) {
        }
    }

    // Ends every stay of the category that was not updated within the last expire milliseconds
    public static void expireStays(Context context, String eventCategory, long expire) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = DatabaseHelper.writableDatabase(context);
            db.beginTransaction();
            long now = System.currentTimeMillis();
            long older = now - expire;
            // BETWEEN is inclusive: with now 10,000 and expire 3,000, rows updated from 7,000 to
            // 10,000 stay, while 6,999 and future stamps such as 10,001 are expired.
            String where = "event_category = ? AND updated NOT BETWEEN ? AND ?";
            String[] args = new String[] {
                    eventCategory,
                    String.valueOf(older),
                    String.valueOf(now)
            };
            cursor = db.query("stay_list", null, where, args, null, null, null);
            while (cursor.moveToNext()) {
                StayRecord stay = new StayRecord(cursor);
                // Each expired stay gets its own ".out" event through removeStay before the bulk
                // delete below.
                removeStay(context, stay);
            }
            // Uses the same condition and arguments as the query, so it deletes the rows just
            // reported.
            db.delete("stay_list", where, args);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}
