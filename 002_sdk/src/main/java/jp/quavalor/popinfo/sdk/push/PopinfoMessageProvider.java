/*
 * Reads the message history through a content provider at the app's own package name plus
 * ".popinfo", turning each row into a PopinfoMessage. Both public methods go through one private
 * query helper, which sorts by the sent column in descending order and closes the cursor in a
 * finally block. queryMessages filters by category only when one is given, and queryMessage
 * filters by _id and returns the first row or null.
 */
package jp.quavalor.popinfo.sdk.push;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.data.PopinfoMessage;

/**
 * メッセージ履歴データベースからメッセージ一覧を取り出すクラス
 *
 */
public final class PopinfoMessageProvider {
	
	/**
	 * メッセージ一覧を取り出すメソッド。取り出したメッセージは送信日時の降順に並ぶ
	 * @param context Context
	 * @param category カテゴリ名（nullの場合は全カテゴリ）
	 * @return 送信日時の降順に並んだPopinfoMessageリスト
	 */
	public static List<PopinfoMessage> queryMessages(Context context, String category) {
		// Null selection and arguments mean no filter, so a null category lists messages from
		// every category.
		String where = null;
		String[] whereValues = null;
		if (category != null) {
			where = "category = ?";
			whereValues = new String[] { category };
		}
		return query(context, where, whereValues);
	}

	/**
	 * IDを指定してメッセージを1件取り出すメソッド
	 * @param context Context
	 * @param id メッセージID
	 * @return メッセージ（履歴にない場合はnull）
	 */
	public static PopinfoMessage queryMessage(Context context, long id) {
		// The id goes in as a string selection argument; if several rows matched, the first one
		// after the sent-descending ordering is returned.
		List<PopinfoMessage> result = query(context, "_id = ?", new String[] { String.valueOf(id) });
		return result.isEmpty() ? null : result.get(0);
	}

	private static List<PopinfoMessage> query(Context context, String where, String[] whereValues) {
		Cursor cursor = null;
		try {
			// The authority is built from the calling app's package, so each app reads only its
			// own history provider.
			Uri uri = Uri.parse("content://" + context.getPackageName() + ".popinfo/messages");
			cursor = context.getContentResolver().query(uri, null, where, whereValues, "sent DESC");
			List<PopinfoMessage> result = new ArrayList<PopinfoMessage>();
			while(cursor.moveToNext()) {
				PopinfoMessage message = new PopinfoMessage();
				message.id = cursor.getLong(cursor.getColumnIndex("_id"));
				message.type = cursor.getString(cursor.getColumnIndex("type"));
				// The test column is read as text, and only the exact string "true" sets the flag;
				// any other value, including null, gives false.
				String test = cursor.getString(cursor.getColumnIndex("test"));
				message.test = "true".equals(test);
				message.shop = cursor.getString(cursor.getColumnIndex("shop"));
				message.icon = cursor.getString(cursor.getColumnIndex("icon"));
				message.title = cursor.getString(cursor.getColumnIndex("title"));
				message.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
				message.content = cursor.getString(cursor.getColumnIndex("content"));
				message.url = cursor.getString(cursor.getColumnIndex("url"));
				message.sentTime = cursor.getLong(cursor.getColumnIndex("sent"));
				message.category = cursor.getString(cursor.getColumnIndex("category"));
				int read = cursor.getInt(cursor.getColumnIndex("read"));
				// Read state is stored as an integer, and only the value 1 counts as read.
				message.read = (read == 1);
				message.created = cursor.getLong(cursor.getColumnIndex("created"));
				result.add(message);
			}
			return result;
		}
		finally {
			// The cursor is closed even when reading a row throws, and the exception still
			// propagates.
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}
