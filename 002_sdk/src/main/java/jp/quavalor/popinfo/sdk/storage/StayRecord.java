/*
 * Snapshot of one stay_list row, read by column name from the cursor's current position: event
 * value and category, the exit threshold copied from the whitelist, the strongest RSSI seen, and
 * the last update time in epoch milliseconds.
 */
package jp.quavalor.popinfo.sdk.storage;

import android.database.Cursor;

public final class StayRecord {

    public String eventValue;

    public String eventCategory;

    public int rssiOut;

    public int maxRssi;

    public long updated;

    public StayRecord(Cursor cursor) {
        this.eventValue = cursor.getString(cursor.getColumnIndex("event_value"));
        this.eventCategory = cursor.getString(cursor.getColumnIndex("event_category"));
        this.rssiOut = cursor.getInt(cursor.getColumnIndex("rssi_out"));
        this.maxRssi = cursor.getInt(cursor.getColumnIndex("max_rssi"));
        this.updated = cursor.getLong(cursor.getColumnIndex("updated"));
    }
}
