/*
 * Manages one shared SQLite database file that holds the delivery conditions for in-app messages,
 * and hands out readable or writable handles to it. Only one helper exists per process: it is
 * created lazily under a class lock and reused after that. onCreate builds three tables keyed by
 * condition_id, which EventAction joins to decide which conditions may still deliver: the
 * condition rules with their total and daily caps, the per-condition counters, and the validity
 * periods in epoch milliseconds. The schema is version 1, and onUpgrade has no steps.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * インアプメッセージ配信条件を扱うヘルパーです.<br>
 * <br>
 * 配信条件情報を格納するテーブル：condition<br>
 * カウント管理用のテーブル： condition_count<br>
 * 配信期間を格納するテーブル：condition_period<br>
 */
@Instrumented
public class ConditionDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Stays null until the first getInstance call, then the same helper is returned on every later
     * call.
     */
    private static ConditionDatabaseHelper instance = null;

    private ConditionDatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate only when this file does not exist yet, and calls
        // onUpgrade when the stored version is lower than 1.
        super(context, "popinfo_event_action_condition.db", null, 1);
    }

    /**
     * ConditionDatabaseHelperのインスタンスを取得します.
     *
     * @param context Context
     * @return ConditionDatabaseHelper
     */
    public static synchronized ConditionDatabaseHelper getInstance(Context context) {
        // The class lock stops two threads from each building a helper, and the context given on
        // the first call is the one kept.
        if (instance == null)
            instance = new ConditionDatabaseHelper(context);
        return instance;
    }

    /**
     * ConditionDatabaseHelperのインスタンスを取得し、参照用DBをオープンします.
     *
     * @param context Context
     * @return SQLiteDatabase DBクラス
     */
    public static SQLiteDatabase openReadableDatabase(Context context) {
        // The first open creates the file and runs onCreate; a failure surfaces as
        // SQLiteException, which the EventAction callers catch and log.
        return ConditionDatabaseHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * ConditionDatabaseHelperのインスタンスを取得し、更新用DBをオープンします.
     *
     * @param context Context
     * @return SQLiteDatabase DBクラス
     */
    public static SQLiteDatabase openWritableDatabase(Context context) {
        return ConditionDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * 配信条件テーブル、カウントテーブル、配信期間テーブルを作成します.
     *
     * @param db DBクラス
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every statement uses "if not exists", so re-running onCreate on a file that already has
        // these tables changes nothing.
        String sql;

        // 配信条件
        sql = "create table if not exists "
                + "condition" + " ("
                + "condition_id INTEGER PRIMARY KEY, "   // 配信条件ID
                + "event_name TEXT, "                   // イベント名
                + "category TEXT, "                     // カテゴリ
                + "target TEXT, "                       // ターゲット
                + "is_active INTEGER, "                 // アクティブフラグ
                + "max_total_count INTEGER, "           // 配信総数上限値
                + "max_total_count_per_day INTEGER "    // 日次配信数上限値
                + ");";
        if (db == null)
            db.execSQL(sql);
        else
            SQLiteInstrumentation.execSQL(db, sql);

        // カウンタ
        sql = "create table if not exists "
                + "condition_count" + " ("
                + "condition_id INTEGER PRIMARY KEY, "      // 配信条件ID
                + "total_count INTEGER DEFAULT 0, "         // 配信総数
                + "total_count_per_day INTEGER DEFAULT 0"   // 日次配信数
                + ");";
        // New counter rows start at zero through DEFAULT, and incrementCounts only updates rows
        // that already exist.
        if (db == null)
            db.execSQL(sql);
        else
            SQLiteInstrumentation.execSQL(db, sql);

        // 配信期間
        sql = "create table if not exists "
                + "condition_period" + " ("
                + "condition_id INTEGER, "  // 配信条件ID
                + "start_time INTEGER, "    // 配信開始日時（エポックミリ秒）
                + "end_time INTEGER "       // 配信終了日時（エポックミリ秒）
                + ");";
        // There is no key on this table, so a condition may have several periods, and the joins in
        // EventAction then yield one row per period.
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
     * @param i 旧バージョン番号
     * @param i1 新バージョン番号
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
