/*
 * Snapshot of one whitelist row read by column name: its name_type key, rssi and rssi_out;
 * PresenceTracker uses only rssiOut, when opening a stay.
 */
package jp.quavalor.popinfo.sdk.storage;

import android.database.Cursor;

public final class WhitelistRecord {

    public String nameType;

    public int rssi;

    public int rssiOut;

    public WhitelistRecord(Cursor cursor) {
        this.nameType = cursor.getString(cursor.getColumnIndex("name_type"));
        this.rssi = cursor.getInt(cursor.getColumnIndex("rssi"));
        this.rssiOut = cursor.getInt(cursor.getColumnIndex("rssi_out"));
    }
}
