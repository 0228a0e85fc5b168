/*
 * Manages one SQLite file, popinfoWifi.db, that holds the events table used for event tracking
 * together with several other tables. DatabaseHelper defines schema version 3: onCreate builds
 * every table, and onUpgrade brings older files up to date or rebuilds them. getHelper hands out
 * one process-wide helper that stays open. openDatabase builds a new helper on each call instead.
 * addEvent, removeEventIds and clearEvents each open the database through openDatabase, run one
 * statement, close it in finally, and report success as a boolean, with any exception mapped to
 * false.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * イベントトラッキングデータベース.
 */
public final class EventDatabase
{
    /**
     * データベースヘルパー.
     */
    protected static final class DatabaseHelper extends SQLiteOpenHelper {
        //--------------------------------------------------------------------------------
        // 定数
        //--------------------------------------------------------------------------------

        /** データベースバージョン */
        private static final int DATABASE_VERSION = 3;

        //--------------------------------------------------------------------------------
        // 公開のメソッド
        //--------------------------------------------------------------------------------

        /**
         * データベースヘルパーを初期化します.
         * @param context コンテキスト
         * @param dbName DBファイル名
         */
        protected DatabaseHelper(Context context, String dbName) {
            // The version passed here makes SQLiteOpenHelper call onCreate for a new file and
            // onUpgrade for a file stored with a lower version. A null factory selects the default
            // cursor factory.
            super(context, dbName, null, DATABASE_VERSION);
        }

        /** {@inheritDoc} */
        @Override
        public final void onCreate(SQLiteDatabase database) {
            // "if not exists" lets onCreate run again, from the default branch of onUpgrade, after
            // a drop without failing.
            database.execSQL("create table if not exists tb_ssids" +
                    " (seqno INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "info_id text,essid text,bssid text,level integer)");
            database.execSQL("create table if not exists tb_periods" +
                    " (seqno INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "info_id text,start integer,end integer)");
            database.execSQL("create table if not exists tb_sendInfo" +
                    " (info_id text primary key,start integer,end integer)");
            database.execSQL("create table if not exists tb_retryInfo" +
                    " (info_id text primary key, retryaftertime integer)");
            // value defaults to '' when it is omitted. addEvent relies on this for a null value.
            database.execSQL("CREATE TABLE if not exists events (" +
                    "id integer PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT NOT NULL," +
                    "value TEXT DEFAULT ''," +
                    "timestamp integer NOT NULL);");
            // This must come after the events table exists because it also creates the index on
            // events.timestamp.
            createWifiTables(database);
        }

        /** {@inheritDoc} */
        @Override
        public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // 旧バージョンからの移行
            switch (oldVersion) {
                // A version-1 file gets the events table plus the Wi-Fi table and index.
                case 1: {
                    database.execSQL("CREATE TABLE if not exists events (" +
                            "id integer PRIMARY KEY AUTOINCREMENT," +
                            "name TEXT NOT NULL," +
                            "value TEXT DEFAULT ''," +
                            "timestamp integer NOT NULL);");
                    createWifiTables(database);
                    break;
                }
                // A version-2 file only gets the Wi-Fi table and the timestamp index.
                case 2: {
                    createWifiTables(database);
                    break;
                }
                default: {
                    // 想定外なのでリセット＆再作成
                    database.execSQL("drop table if exists tb_ssids");
                    database.execSQL("drop table if exists tb_periods");
                    database.execSQL("drop table if exists tb_sendInfo");
                    database.execSQL("drop table if exists tb_retryInfo");
                    database.execSQL("drop table if exists events");
                    database.execSQL("drop table if exists tb_wifiIn");
                    onCreate(database);
                    break;
                }
            }
        }

        /**
         * Wifi一覧のテーブルとイベントのインデックスを作成します.
         * @param database データベース
         */
        private static void createWifiTables(SQLiteDatabase database) {
            // tb_wifiIn uses a plain INTEGER primary key without AUTOINCREMENT, unlike the tables
            // in onCreate.
            database.execSQL("CREATE TABLE IF NOT EXISTS tb_wifiIn (" +
                    "seqno INTEGER PRIMARY KEY," +
                    "essid text," +
                    "bssid text," +
                    "level integer)");
            database.execSQL("CREATE INDEX events_timestamp_index ON events (timestamp);");
        }
    }

    /** event.EventTracking が開いたままにするヘルパー（プロセスで一つ） */
    private static DatabaseHelper helper;

    //--------------------------------------------------------------------------------
    // 公開のメソッド
    //--------------------------------------------------------------------------------

    /**
     * イベントトラッキングのDBのヘルパーを取得します（閉じずに使い続けるもの）.
     * @param context コンテキスト
     * @return ヘルパー
     */
    public static synchronized SQLiteOpenHelper getHelper(Context context)
    {
        // The helper is created once on the application context, so it does not hold an activity.
        // synchronized keeps two first calls from creating two helpers.
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext(), "popinfoWifi.db");
        }
        return helper;
    }

    /**
     * データベースをオープンします.
     * @param context コンテキスト
     * @return 取得したデータベース
     */
    public static SQLiteDatabase openDatabase(Context context)
    {
        // A new helper is created on every call. getWritableDatabase creates or upgrades the file
        // on first open, and the caller must close the database it returns.
        SQLiteOpenHelper helper = new DatabaseHelper(context, "popinfoWifi.db");
        SQLiteDatabase database = helper.getWritableDatabase();
        return database;
    }

    /**
     * イベントトラッキングのDBに追加します.
     * @param context コンテキスト
     * @param name イベント名
     * @param value 属性
     * @param timestamp タイムスタンプ
     * @return 成否
     */
    public static boolean addEvent(Context context, String name, String value, long timestamp)
    {
        SQLiteDatabase database = EventDatabase.openDatabase(context);

        StringBuilder sql = null;
        try {
            // A null value leaves the column out of the insert, so the row stores the default ''
            // rather than NULL. All values are passed as bound arguments.
            if (null == value) {
                sql = new StringBuilder();
                sql.append("INSERT INTO events");
                sql.append("(name, timestamp) VALUES (?, ?);");
                database.execSQL(sql.toString(),
                        new Object[] { name, Long.valueOf(timestamp) });
            } else {
                sql = new StringBuilder();
                sql.append("INSERT INTO events");
                sql.append("(name, value, timestamp) VALUES (?, ?, ?);");
                database.execSQL(sql.toString(),
                        new Object[] { name, value, Long.valueOf(timestamp) });
            }

            return true;
        } catch (Exception e) {
            // The insert failed; the exception itself is discarded.
            return false;
        } finally {
            // The close runs on success and on failure alike.
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * イベントトラッキングのDBから、指定IDのイベントを削除します.
     * @param context コンテキスト
     * @param eventIds 削除するイベントのID（"3,4,7" の形。null なら全件）
     * @return 成否
     */
    public static boolean removeEventIds(Context context, String eventIds)
    {
        SQLiteDatabase database = EventDatabase.openDatabase(context);
        try {
            // A null id list deletes every row.
            if (eventIds == null) {
                database.delete("events", null, null);
            } else {
                // "3,4,7" splits into three ids, nCopies joins three "?" marks, and the clause
                // becomes "id IN (?,?,?)". An empty string yields one "" argument, which matches
                // no id.
                String[] ids = eventIds.split(",");
                database.delete("events", "id IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    /**
     * イベントトラッキングのDBから、指定ID以外のイベントを削除します.
     * @param context コンテキスト
     * @param idList 削除しないイベントのID
     * @return 成否
     */
    protected static boolean clearEvents(Context context, List<String> idList)
    {
        // For the list ["5","9"], the statement becomes "DELETE FROM events WHERE id NOT IN
        // (?,?);". A null or empty list adds no WHERE clause, so every event is deleted.
        final StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM events");
        if (null != idList && idList.size() > 0) {
            sql.append(" WHERE id NOT IN (");
            for (int i = 0; i < idList.size(); i++) {
                sql.append("?");
                if (i != (idList.size() - 1)) {
                    sql.append(",");
                }
            }
            sql.append(");");
        }

        SQLiteDatabase database = EventDatabase.openDatabase(context);
        try {
            // The bound arguments match the placeholders. An empty list gives an empty array for a
            // statement with no placeholders.
            database.execSQL(sql.toString(), null != idList ? idList.toArray() : new Object[0]);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (database.isOpen()) {
                database.close();
            }
        }
    }
}
