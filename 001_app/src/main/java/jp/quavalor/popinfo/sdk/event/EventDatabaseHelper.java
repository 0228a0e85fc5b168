/*
 * Keeps one lazily created, process-wide helper for a separate SQLite file of event records, and
 * hands out readable or writable handles from it. When the file is first created, it builds a
 * whitelist table keyed by name_type with rssi and rssi_out values. It also builds a stay_list
 * table keyed by event value that holds a category, rssi_out, the highest RSSI and an update time.
 * The schema is version 1, with no upgrade steps.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * イベント関連の記録を扱うヘルパーです.<br>
 * <br>
 * ホワイトリストを格納するテーブル：whitelist<br>
 * 滞在記録を格納するテーブル：stay_list<br>
 */

@Instrumented
public final class EventDatabaseHelper extends SQLiteOpenHelper {
    /**
     * DBヘルパーインスタンス
     */
    private static EventDatabaseHelper instance = null;

    /**
     * コンストラクタです.
     *
     * @param context Context
     */
    private EventDatabaseHelper(Context context) {
        // onCreate runs only when this file does not exist yet, and onUpgrade runs when its stored
        // version is below 1.
        super(context, "popinfo_event.db", null,1);
    }

    /**
     * EventDatabaseHelperのインスタンスを取得します.
     *
     * @param context Context
     * @return EventDatabaseHelper
     */
    public static synchronized EventDatabaseHelper getInstance(Context context){
        // The class lock keeps a single helper, and only the context from the first call is
        // retained.
        if(instance == null) {
            instance = new EventDatabaseHelper(context);

        }
        return instance;
    }

    /**
     * EventDatabaseHelperのインスタンスを取得し、参照用DBをオープンします.
     *
     * @param context Context
     * @return SQLiteDatabase DBクラス
     */
    public static SQLiteDatabase openReadableDatabase(Context context){
        // The first open may create the file and run onCreate; failures surface as
        // SQLiteException.
        return EventDatabaseHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * EventDatabaseHelperのインスタンスを取得し、更新用DBをオープンします.
     *
     * @param context Context
     * @return SQLiteDatabase DBクラス
     */
    public static SQLiteDatabase openWritableDatabase(Context context){
        return EventDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * ホワイトリストテーブル、滞在記録テーブルを作成します.
     *
     * @param db DBクラス
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // These are plain CREATE TABLE statements without "if not exists", which works because
        // SQLiteOpenHelper calls onCreate only for a new file.
        String sql;

        // ホワイトリスト
        sql = "CREATE TABLE whitelist ("
                + "name_type TEXT PRIMARY KEY, "
                + "rssi INTEGER, "
                + "rssi_out INTEGER"
                + ");";
        if (db == null)
            db.execSQL(sql);
        else
            SQLiteInstrumentation.execSQL(db, sql);

        // 滞在記録
        sql = "CREATE TABLE stay_list ("
                + "event_value TEXT PRIMARY KEY, "  // イベント値
                + "event_category TEXT, "           // イベントカテゴリ
                + "rssi_out INTEGER, "
                + "max_rssi INTEGER, "              // 最大RSSI
                + "updated INTEGER"                 // 更新日時
                + ");";
        // event_value is the primary key, so stay_list holds at most one row per event value.
        if (db == null)
            db.execSQL(sql);
        else
            SQLiteInstrumentation.execSQL(db, sql);
    }

    /**
     * データベースアップグレード時の処理を行います.<br>
     * ※現状は対応なし
     *
     * @param sqLiteDatabase DBクラス
     * @param i              旧バージョン番号
     * @param i1             新バージョン番号
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
