/*
 * Inserts a list of rows into one SQLite table, wrapping two or more rows in a single transaction
 * of its own so that one failed insert rolls all of them back. insertOrThrow turns a failed insert
 * into an SQLException that reaches the caller.
 */
package jp.quavalor.popinfo.sdk.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * SQLiteDBへの一括インサート処理を担うクラスです。
 */
public final class BatchInserter {
	/**
	 * 指定された値を一括でインサートします。 トランザクション外で複数件を処理する場合はトランザクション内で実行し、
	 * 例外が発生した場合にはまとめてロールバックします。
	 * 
	 * @param db
	 *            DBオブジェクト
	 * @param table
	 *            DB表
	 * @param partialQueries
	 *            処理に用いる、列名と列値のペア列
	 */
	public static void insertAll(SQLiteDatabase db, String table,
			List<ContentValues> partialQueries) {
		// Inside a caller's open transaction the rows join it, and the caller decides commit or
		// rollback; zero or one row needs no transaction of its own.
		if (db.inTransaction() || partialQueries.size() <= 1) {
			for (ContentValues q : partialQueries) {
				db.insertOrThrow(table, null, q);
			}
		} else {
			db.beginTransaction();
			try {
				for (ContentValues q : partialQueries) {
					db.insertOrThrow(table, null, q);
				}
				db.setTransactionSuccessful(); // ここまで到達しなければcommitされない
			} finally {
				db.endTransaction();
			}
		}
	}
}
