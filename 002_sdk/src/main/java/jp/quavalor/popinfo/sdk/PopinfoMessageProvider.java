/*
 * Stores messages in one SQLite table and exposes it as a content provider under the authority
 * <package>.popinfo, with one URI for the whole table and one for a single row by id. query,
 * update and delete accept both URI forms and narrow the id form with an _id condition; insert
 * accepts only the table URI and writes with replace. Each write notifies observers of its URI,
 * and query registers that URI on the returned cursor, so views built on it can refresh.
 * DatabaseHelper creates the schema and migrates older versions by adding columns, rebuilding the
 * table when a step fails.
 */
package jp.quavalor.popinfo.sdk;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class PopinfoMessageProvider extends ContentProvider {
	private DatabaseHelper dbHelper;
	/**
	 * Built lazily from the package name of the first provider that needs it, then shared through
	 * the static volatile field.
	 */
	private static volatile UriMatcher uriMatcher;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(final Context context) {
			// Database file popinfo.db at schema version 4; raising the version runs onUpgrade on
			// existing installs.
			super(context, "popinfo.db", null, 4);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY," +
					"type TEXT,test INTEGER,shop TEXT,icon TEXT,title TEXT,content_type TEXT,content TEXT," +
					"url TEXT,sent INTEGER,category TEXT,created INTEGER,read INTEGER);");
			// The descending index on sent serves the default sort order and the per-category
			// subquery in trimOldMessages.
			db.execSQL("CREATE INDEX messages_sent_index ON messages (sent DESC);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each case runs every step needed to reach version 4. From 1 it adds type, test and
			// content_type, then category, then read; from 2 it adds category and read; from 3 it
			// adds read. Any other old version drops the table and all its data.
			switch (oldVersion) {
			case 1:
				Log.w("popinfo", "Upgrading database from version " + oldVersion + " to "
						+ newVersion);
				// The three columns are added in one transaction. If any statement fails, the
				// error is logged, the transaction rolls back, and the category and read steps
				// still run.
				db.beginTransaction();
				try
				{
					db.execSQL("ALTER TABLE messages ADD COLUMN type TEXT");
					db.execSQL("ALTER TABLE messages ADD COLUMN test INTEGER");
					db.execSQL("ALTER TABLE messages ADD COLUMN content_type TEXT");
					db.setTransactionSuccessful();
				}
				catch(Exception e)
				{
					Log.e("popinfo", "", e);
				}
				finally
				{
					db.endTransaction();
				}
				// A false result means the column could not be added. The table is then rebuilt
				// with the full current schema, and the remaining steps are skipped.
				if (addCategoryColumn(db) == false) {
					recreateTables(db);
					break;
				}
				if (addReadColumn(db) == false) {
					recreateTables(db);
					break;
				}
				break;
			case 2:
				if (addCategoryColumn(db) == false) {
					recreateTables(db);
					break;
				}
				if (addReadColumn(db) == false) {
					recreateTables(db);
					break;
				}
				break;
			case 3:
				if (addReadColumn(db) == false) {
					recreateTables(db);
					break;
				}
				break;
			default:
				Log.w("popinfo", "Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
				recreateTables(db);
				break;
			}
		}

		private void recreateTables(final SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS messages");
			onCreate(db);
		}

		private boolean addCategoryColumn(final SQLiteDatabase db) {
			boolean result = false;
			try
			{
				// Existing rows get an empty category, and in addReadColumn a read value of 1.
				db.execSQL("ALTER TABLE messages ADD COLUMN category TEXT DEFAULT ''");
				result = true;
			}
			catch(Exception e)
			{
				Log.e("popinfo", e.getMessage());
				recreateTables(db);
			}
			return result;
		}

		private boolean addReadColumn(final SQLiteDatabase db) {
			boolean result = false;
			try
			{
				db.execSQL("ALTER TABLE messages ADD COLUMN read INTEGER DEFAULT 1");
				result = true;
			}
			catch(Exception e)
			{
				Log.e("popinfo", e.getMessage());
				recreateTables(db);
			}
			return result;
		}
	}

	@Override
	public final boolean onCreate() {
		// Only the helper is built here. The database itself opens on the first
		// getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public final Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {

		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (getUriMatcher().match(uri))
		{
		case MESSAGE:
			qb.setTables("messages");
			break;
		case MESSAGE_ID:
			qb.setTables("messages");
			// For messages/#, path segment 1 is the numeric id matched by "#".
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// default sort order
		String orderBy;
		// A null or empty sort order falls back to newest first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "sent DESC";
		} else {
			orderBy = sortOrder;
		}

		// get the database and run the query
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public final String getType(final Uri uri) {
		// Returns null for every URI.
		return null;
	}

	@Override
	public final Uri insert(final Uri uri, final ContentValues initialValues) {
		if (getUriMatcher().match(uri) != MESSAGE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (initialValues != null) {
			// Values are copied so that adding "created" leaves the caller's object unchanged.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// set the creation time if it is missing
		Long now = Long.valueOf(System.currentTimeMillis());
		if (values.containsKey("created") == false) {
			values.put("created", now);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// replace performs INSERT OR REPLACE, so a row with a conflicting unique key such as _id
		// is replaced rather than rejected. "shop" is the null-column hack, which lets empty
		// values still insert a row. A result of -1 means failure and falls through to the
		// exception.
		long rowId = db.replace("messages", "shop", values);
		if (rowId >= 0) {
			Uri messageUri = ContentUris.withAppendedId(Popinfo.MessageColumns.getContentUri(getContext()), rowId);
			getContext().getContentResolver().notifyChange(messageUri, null);

			return messageUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public final int delete(final Uri uri, final String where, final String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int updateCount = 0;
		switch (getUriMatcher().match(uri))
		{
		case MESSAGE:
			{
				// Observers are notified below even when zero rows were deleted.
				updateCount = db.delete("messages", where, whereArgs);
				break;
			}

		case MESSAGE_ID:
			{
				String segment = uri.getPathSegments().get(1);
				// For example, messages/7 with where "category=?" becomes "_id=7 AND
				// (category=?)". The parentheses keep an OR in the caller's clause from escaping
				// the id condition.
				String appendedWhere = "_id=" + segment +
					(!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : "");

				updateCount = db.delete("messages", appendedWhere, whereArgs);
				break;
			}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

	@Override
	public final int update(final Uri uri, final ContentValues values, final String where, final String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int updateCount = 0;
		switch (getUriMatcher().match(uri))
		{
		case MESSAGE:
			{
				updateCount = db.update("messages", values, where, whereArgs);
				break;
			}

		case MESSAGE_ID:
			{
				String segment = uri.getPathSegments().get(1);
				String appendedWhere = "_id=" + segment +
					(!TextUtils.isEmpty(where) ? (" AND (" + where + ')') : "");

				updateCount = db.update("messages", values, appendedWhere, whereArgs);
				break;
			}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

	/**
	 * Updates through the table URI with "_id=?" so that only that row changes, and returns true
	 * when at least one row was updated. An unknown id changes nothing and returns false.
	 */
	public static boolean updateReadFlag(final Context context, final String id, final int readFlag) {
		final String where = "_id=?";
		final String[] whereArgs = new String[1];
		whereArgs[0] = id;
		final ContentResolver contentResolver = context.getContentResolver();
		final ContentValues values = new ContentValues();
		values.put("read", Integer.valueOf(readFlag));
		final int updateCount = contentResolver.update(Popinfo.MessageColumns.getContentUri(context), values, where, whereArgs);
		return updateCount > 0;
	}

	/**
	 * Codes returned by the UriMatcher: 1 for the table URI, 2 for a single row.
	 */
	private static final int MESSAGE = 1;
	private static final int MESSAGE_ID = 2;

	private UriMatcher getUriMatcher() {
		if (uriMatcher == null) {
			final String authority = getContext().getPackageName() + ".popinfo";
			final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
			matcher.addURI(authority, "messages", MESSAGE);
			matcher.addURI(authority, "messages/#", MESSAGE_ID);
			uriMatcher = matcher;
		}

		return uriMatcher;
	}

	/**
	 * For each distinct category, deletes messages whose sent time is at or below that of the row
	 * at offset N in the category's newest-first order, where N is the stored message count.
	 * Example: with N = 3 and sent values 50, 40, 30, 20, 10, offset 3 is 20, so 20 and 10 are
	 * deleted and the three newest remain. With N or fewer rows the subquery yields NULL, and
	 * nothing matches.
	 */
	static void trimOldMessages(final Context context) {
		// Passed through the provider's query as the column list, giving one row per category
		// value.
		String[] projection = new String[] {
				"DISTINCT category",
		};

		Cursor cursor = context.getContentResolver().query(Popinfo.MessageColumns.getContentUri(context), projection, null, null, null);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				String category = cursor.getString(0);
				String strVal = String.valueOf(category);
	            String selection = String.format("%s=? AND %s <= (SELECT %s FROM %s WHERE %s=? ORDER BY %s DESC LIMIT 1 OFFSET %d)",
	            		"category",
	                    "sent", "sent", "messages",
	                    "category", "sent",
	                    PreferenceStore.getMessagesNum(context));
	            // The same value is bound twice, once for the outer category test and once for the
	            // subquery.
	            context.getContentResolver().delete(Popinfo.MessageColumns.getContentUri(context), selection, new String[] { strVal, strVal });
				cursor.moveToNext();
			}
		}
		cursor.close();
	}
}
