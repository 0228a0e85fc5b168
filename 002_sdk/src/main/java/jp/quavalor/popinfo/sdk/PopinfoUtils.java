/*
 * Static helpers for the SDK: looking up the host app's resources and package data, building the
 * HTTP client, copying the server's message list into the message content provider, starting
 * PopinfoService directly or through AlarmManager, caching message icons as private files, and
 * reading message history and the last known location. The alarm methods here target
 * PopinfoService with an intent whose action names the alarm, and they cancel before setting, so a
 * later schedule or cancel with the same action replaces the earlier alarm. Icon loading first
 * looks for the private file named by toFileName; if it is absent, a background task downloads it
 * and then calls loadIcon again so the file is found.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.trigger.LocationChecker;
import jp.quavalor.popinfo.sdk.util.AlarmScheduler;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDKの内部向けにカテゴライズしたユーティリティクラスです。
 */
public final class PopinfoUtils {

	/**
	 * 指定された名前のリソースIDを取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param name
	 *            リソース名
	 * @param type
	 *            リソースタイプ
	 * @return リソースID
	 */
	public static int getResourceId(Context context, String name, String type) {
		// The name is looked up in the host app's own package, so the resource must be defined
		// there; getIdentifier returns 0 when nothing matches.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	/**
	 * 指定された名前の文字列リソースを取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param name
	 *            リソース名
	 * @return リソース文字列（リソースがない場合はnull）
	 */
	public static String getStringResource(Context context, String name) {
		try {
			// An unknown name gives id 0, which getString rejects with
			// Resources.NotFoundException; that exception becomes null here.
			return context.getString(getResourceId(context, name, "string"));
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/**
	 * 指定された名前の文字列リソースをプレースホルダ置換して取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param name
	 *            リソース名
	 * @param args
	 *            リソースに渡す値
	 * @return リソース文字列
	 */
	public static String getFormattedString(Context context,
			String name, Object... args) {
		// Unlike getStringResource there is no catch, so a missing name throws
		// Resources.NotFoundException to the caller.
		return context.getString(getResourceId(context, name, "string"), args);
	}

	/**
	 * 実行中のアプリ名を取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return アプリ名を返します。
	 */
	static String getAppLabel(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = context.getApplicationInfo();
		return (String) pm.getApplicationLabel(ai);
	}

	/**
	 * 実行中のアプリのバージョン名を取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return バージョン名を返します。取得できない場合は"UnknownVersion"
	 */
	public static String getAppVersion(Context context) {
		String version;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "UnknownVersion";
		}
		return version;
	}

	/**
	 * 指定されたクラス名からアプリケーションに実在するクラス名を特定します。
	 * パッケージ名を前置した候補を順に試行して特定するメソッドです。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param candidate
	 *            候補クラス名
	 * @return 候補が見つかればそのクラス名を返します。見つからなければnull
	 */
	static String findClassName(Context context, String candidate) {
		if (candidate == null) {
			return null;
		}
		// Candidates are tried in order: package + "." + name, package + name, then the name as
		// given. For package com.example and candidate ".Main", the first try is
		// "com.example..Main" and the second is "com.example.Main", which matches.
		String[] nameQueue = {
				new StringBuilder().append(context.getPackageName())
						.append(".").append(candidate).toString(),
				new StringBuilder().append(context.getPackageName())
						.append(candidate).toString(),
				candidate };
		for (int i = 0; i < nameQueue.length; i++) {
			try {
				// Class.forName only checks that the class can be loaded, and the first candidate
				// that loads is returned.
				Class.forName(nameQueue[i]);
				return nameQueue[i];
			} catch (ClassNotFoundException e) {
				// discard
			}
		}
		// Reached only when all three candidates fail, and the null result tells callers there is
		// nothing to launch.
		Log.e("popinfo", new StringBuilder().append(
				"Specified class name is not found: ").append(candidate)
				.toString());
		return null;
	}

	/**
	 * メインアクティビティを呼び出し、現在のアクティビティを終了するメソッドです。
	 * 
	 * @param activity
	 *            実行中アクティビティ
	 */
	static void launchMainActivity(Activity activity) {
		// The meta-data value picks the mode: the literal "auto", or a class name resolved through
		// findClassName.
		String candidate = ManifestConfig.getMetaString(activity,
				"POPINFO_MAIN_ACTIVITY_CLASS");
		if ("auto".equals(candidate)) {
			// auto指定の場合
			// ルートアクティビティであれば、ランチャー指定されたアクティビティを呼び出し
			if (activity.isTaskRoot()) {
				// The launcher activity is started only when this activity is the task root;
				// otherwise the finish below returns the user to the activity beneath it in the
				// task.
				Intent intent = activity.getPackageManager()
						.getLaunchIntentForPackage(activity.getPackageName());
				if (intent != null) {
					activity.startActivity(intent);
				}
			}
			activity.finish();
		} else {
			String className = findClassName(activity, candidate);
			if (className == null) {
				// When no class is found, the current activity is left running and nothing is
				// started.
				return;
			}

			Intent intent = new Intent();
			intent.setClassName(activity, className);
			// CLEAR_TOP reuses the target if it is already in the task and removes the activities
			// above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);

			activity.finish();
		}
	}

	/**
	 * SDKバージョンを含むUser-Agent文字列を備えたHTTPクライアントを生成して返します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return HTTPクライアント
	 */
	static HttpClient createHttpClient(Context context) {
		// User-Agentにパッケージ名とバージョン情報を含める
		String appName = context.getPackageName();
		// Package names longer than 32 characters are cut to their first 32, which keeps the
		// User-Agent bounded.
		if (appName.length() > 32) {
			appName = appName.substring(0, 32); // 長すぎる場合切り詰め
		}
		String appVersion = PopinfoUtils.getAppVersion(context);
		// The result has the shape "packageName/versionName (popinfo SDK Android sdkVersion)"; a
		// missing version name appears as "UnknownVersion".
		String userAgent = String
				.format("%s/%s (popinfo SDK Android %s)", appName,
						appVersion,
						Popinfo.getVersionName());
		// 新しくHTTPクライアントを作成
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		// Both the connect timeout and the socket read timeout are 20 seconds, so a stalled server
		// ends in an exception after that time.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// Each call builds a new client, and nothing here shares it or shuts it down.
		return new DefaultHttpClient(params);
	}

	/**
	 * サーバ上のお知らせ列を
	 * プライベートDBに同期処理します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return サーバから受けたお知らせ列。何らかの理由で受信に失敗した場合はnull。
	 */
	public static JSONArray syncMessages(Context context) {
		try {
			// サーバにアクセスしてお知らせ内容を取得
			final JSONArray msgs = PopinfoApi.fetchInfoList(context);
			// A null fetch returns before the database is touched, so nothing is written, trimmed
			// or flagged.
			if (msgs == null) {
				return null;
			}
			// 取得したお知らせデータを内部DBと同期
			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			// The object from getDateFormat is cast to SimpleDateFormat so that a fixed pattern
			// can replace the locale's format.
			SimpleDateFormat iso8601DateFormat = (SimpleDateFormat) DateFormat
					.getDateFormat(context);
			// Server times must match "yyyy/MM/dd HH:mm:ss" on a 24-hour clock, and any other
			// shape throws ParseException.
			iso8601DateFormat.applyPattern("yyyy/MM/dd HH:mm:ss");
			// サーバの時刻は日本時間として解釈
			iso8601DateFormat.setTimeZone(TimeZone
					.getTimeZone("Asia/Tokyo"));
			// The loop walks from the last array element to the first, so the last entry is
			// inserted first; one ContentValues object is reused on every pass.
			for (int i = msgs.length() - 1; i >= 0; i--) {
				JSONObject msg = msgs.getJSONObject(i);
				// getString throws JSONException when a required key is missing, and the outer
				// catch then makes the whole sync return null; rows inserted before that entry
				// stay in place. The url and category keys use optString and become empty strings
				// when absent.
				values.put("_id", msg.getString("id"));
				values.put("type", msg.getString("type"));
				values.put("test", msg.getString("test"));
				values.put("shop", msg.getString("shop"));
				values.put("icon", msg.getString("icon"));
				values.put("title", msg.getString("title"));
				values.put("content_type",
						msg.getString("content-type"));
				values.put("content", msg.getString("content"));
				values.put("url", msg.optString("url"));
				// sent is stored as epoch milliseconds of the server time read as Asia/Tokyo time.
				values.put("sent", Long.valueOf(iso8601DateFormat
						.parse(msg.getString("time")).getTime()));
				values.put("category", msg.optString("category"));

				// DBに存在するレコードかどうかを確認(存在は_idが同一)
				final Cursor c = context.getContentResolver().query(
						Popinfo.MessageColumns.getContentUri(context),
						null,
						"_id = ?",
						new String[] { msg.getString("id") },
						null);
				// Only unknown ids are inserted, with read set to 0; an existing row is left as it
				// is, keeping its read flag.
				if (!c.moveToFirst()) {
					// 新規に登録する場合はread項目をfalseに
					values.put("read", Integer.valueOf(0));
					resolver.insert(Popinfo.MessageColumns.getContentUri(context),
							values);
				}
				c.close();
				// Clearing the values keeps the next message from inheriting "read" or any other
				// key from this one.
				values.clear();
			}
			// This runs only after every message has been handled; if any step above throws, both
			// the trim and the received flag are skipped.
			PopinfoMessageProvider.trimOldMessages(context);
			PreferenceStore.setMessagesReceived(context, true);
			return msgs;
		} catch (Exception e) {
			// Any failure, including network, JSON and date errors, returns null, the same as
			// getting no data from the server.
			return null;
		}
	}

	/**
	 * popinfoサービスを起動します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param action
	 *            サービスに対するアクション
	 */
	public static void startPopinfoService(Context context, String action) {
		Intent intent = new Intent(context, PopinfoService.class);
		// The action tells PopinfoService what to do, and startService hands the intent to a
		// running service or starts a new one.
		intent.setAction(action);
		context.startService(intent);
	}

	/**
	 * インテントのアクションとエクストラのまま、popinfoサービスを起動します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            サービスに対するアクションを持つインテント
	 */
	public static void startPopinfoFromIntent(Context context, Intent intent) {
		// The caller's own intent object is retargeted, keeping its action and extras, and the
		// caller sees that change.
		intent.setClass(context, PopinfoService.class);
		context.startService(intent);
	}

	/**
	 * 実行時の権限を確認するかどうか（この SDK は常に確認します）。
	 */
	public static boolean isPermissionCheckEnabled() {
		return true;
	}

	// 各種バックグランドアラーム登録専用メソッド
	/**
	 * popinfoサービスを起動するアラームを登録します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param action
	 *            サービスに対するアクション
	 * @param triggerTime
	 *            起動予定時間(システム起動からの経過ミリ秒) 0以上をセットするとアラームに指定した時刻の登録、マイナスをセットするとアラーム解除
	 */
	static void scheduleAlarm(Context context, String action, long triggerTime) {
		// An interval of -1 selects the one-shot branch of scheduleRepeatingAlarm.
		scheduleRepeatingAlarm(context, action, triggerTime, -1);
	}

	/**
	 * popinfoサービスを起動するアラームを登録します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param action
	 *            サービスに対するアクション
	 * @param triggerTime
	 *            起動予定時間(起動からの経過ミリ秒) 0以上をセットするとアラームに指定した時刻の登録、マイナスをセットするとアラーム解除
	 * @param interval
	 *            周期(ミリ秒) マイナスをセットすると非リピート型アラームとしてセットされます。
	 */
	public static void scheduleRepeatingAlarm(Context context, String action,
			long triggerTime, long interval) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, PopinfoService.class);
		intent.setAction(action);
		// PendingIntent matching ignores extras, and this one uses request code 0 and no flags, so
		// each action maps to a single PendingIntent and therefore a single alarm.
		// AlarmScheduler.getAlarmPendingIntent builds the same intent, so alarms set in either
		// class can be cancelled from the other.
		PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
		// The old alarm is always cancelled first, so a negative triggerTime leaves no alarm at
		// all, and a non-negative one replaces the old alarm rather than adding a second.
		alarmManager.cancel(pi);
		if (triggerTime >= 0) {
			if (interval >= 0) {
				// triggerTime is elapsed milliseconds since boot, not wall-clock time, and the
				// WAKEUP type wakes the device; an interval of 0 also takes this branch.
				alarmManager.setRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, interval,
						pi);
			} else {
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						triggerTime, pi);
			}
		}
		// トリガーがマイナスならばアラーム解除のみで登録は省略
	}

	/**
	 * 自動位置通知のモニタリングアラームを設定します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param triggerTime
	 *            発動予定時間(システム起動からの経過ミリ秒) マイナスをセットすると解除
	 */
	public static void scheduleLocationAlarm(Context context,
			long triggerTime) {
		// The repeat interval is read from PreferenceStore at call time, so a changed interval
		// takes effect on the next schedule call.
		scheduleRepeatingAlarm(context,
				"jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM",
				triggerTime,
				PreferenceStore.getLocationIntervalMillis(context));
		// Cancelling with -1 keeps the last stored time, and AlarmScheduler.rescheduleAll passes
		// that stored time back in when it reschedules.
		if (triggerTime >= 0) {
			// 時刻を指定した場合のみ保存
			PreferenceStore.setLocationAlarmTime(context, triggerTime);
		}
	}

	/**
	 * 自動位置通知のポーリングを中止します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void cancelLocationAlarm(Context context) {
		// The value -1 takes the cancel-only path and leaves the saved alarm time unchanged.
		scheduleLocationAlarm(context, -1);
	}

	/**
	 * メッセージ受信アラームを設定します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param triggerTime
	 *            発動予定時間(システム起動からの経過ミリ秒) マイナスをセットすると解除
	 */
	public static void scheduleGetInfoAlarm(Context context, long triggerTime) {
		// As with the location alarm, the interval is read from PreferenceStore on each call.
		scheduleRepeatingAlarm(context,
				"jp.quavalor.popinfo.sdk.intent.GET_INFO_ALARM",
				triggerTime,
				PreferenceStore.getInfoIntervalMillis(context));
		if (triggerTime >= 0) {
			// 時刻を指定した場合のみ保存
			PreferenceStore.setInfoAlarmTime(context, triggerTime);
		}
	}

	/**
	 * 定期的なメッセージ受信を中止します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void cancelGetInfoAlarm(Context context) {
		scheduleGetInfoAlarm(context, -1);
	}

	public static String decodeText(String encodedText) {
		if (encodedText == null) {
			return null;
		}
		try {
			// The decoded bytes are turned into text with the platform default charset, and a
			// decode IOException returns null, just as a null input does.
			return new String(Base64Codec.decode(encodedText));
		} catch (IOException e) {
			return null;
		}
	}

	private static String hashKey(String originText) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-384");
			// String.valueOf turns a null text into "null" before a fixed suffix is appended; the
			// SHA-384 digest is 48 bytes long.
			byte[] digest1 = md.digest(new StringBuilder(
					String.valueOf(originText))
					.append("LATUMAPIC")
					.toString()
					.getBytes());
			StringBuilder key = new StringBuilder();
			// ダイジェストの10〜29バイト目を16進文字列にする
			for (int i = 10; i < 30; i++) {
				// %02x on a Byte prints its unsigned value as two lowercase hex digits, so the 20
				// bytes make a 40-character key.
				key.append(String.format("%02x", Byte.valueOf(digest1[i])));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		// null is returned only when SHA-384 is not available.
		return null;
	}

	static String buildFileKey(Context context, String tokens,
			long timeStamp) {
		// トークン、時刻、ANDROID_IDを連結してハッシュ化
		String account = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The parts are joined in the order tokens, time, then ANDROID_ID, and a null becomes
		// "null". For example, tokens "ab", time 123 and id "x9" hash the text "ab123x9".
		String buf = String.valueOf(tokens) + timeStamp
				+ account;
		return hashKey(buf);
	}

	/**
	 * 取得した結果を保存するファイル名に使う形に変換します。
	 * 
	 * @param originalUrl
	 *            元URL
	 * @return ':'と'/'を'_'に置換した文字列
	 */
	static String toFileName(String originalUrl) {
		// Only ':' and '/' are replaced and every other character is kept, so "a:b/c" becomes
		// "a_b_c"; loadIcon and downloadIcon both use this as the private file name.
		return originalUrl.replaceAll("[:/]", "_");
	}

	/**
	 * 指定URLに該当する画像を読み込み、指定ImageViewにセットします。 保存済みのファイルがあればそれを使い、なければ
	 * サーバから画像を取得してファイルに保存します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param target
	 *            読み込み先イメージビュー
	 * @param iconUrl
	 *            読み込むアイコンのURL
	 */
	static void loadIcon(final Context context, final ImageView target,
			final String iconUrl) {
		// A null URL shows the customizable default icon, falling back to the app icon; an empty
		// URL shows popinfo_no_icon with no such fallback.
		if (iconUrl == null) {
			// URLがない場合はデフォルトアイコン
			int resId = PopinfoUtils.getResourceId(context,
					"popinfo_default_icon", "drawable"); // カスタマイズ対応
			// A value of 0 means the host app defines no popinfo_default_icon drawable.
			if (resId == 0) {
				resId = context.getApplicationInfo().icon; // リソースがない場合にはアプリのアイコン
			}
			target.setImageResource(resId);
			return;
		} else if (iconUrl.equals("")) {
			int resId = PopinfoUtils.getResourceId(context,
					"popinfo_no_icon", "drawable");
			target.setImageResource(resId);
			return;
		}
		File bmpFile = context.getFileStreamPath(PopinfoUtils
				.toFileName(iconUrl));
		// A cached file is decoded on the calling thread and shown at once, with no download.
		if (bmpFile.exists()) {
			target.setImageBitmap(BitmapFactory.decodeFile(bmpFile.getPath()));
			return;
		}
		// ひとまず「読み込み中」の画像をセット
		target.setImageResource(PopinfoUtils.getResourceId(context,
				"popinfo_loading_icon", "drawable"));
		// キャッシュにデータがない場合は、起動してダウンロード完了後にセットします。
		AsyncTask<Void, Void, Boolean> loadBitmapTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// This runs off the UI thread, and downloadIcon is static synchronized, so
				// downloads of any icons run one at a time.
				return downloadIcon(context, iconUrl);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Back on the UI thread: on success, loadIcon is called again, now finds the file
				// and sets the bitmap, and then the service is asked to update the widget.
				if (result) {
					// 取得完了の場合
					loadIcon(context, target, iconUrl);
					PopinfoUtils.startPopinfoService(context,
							"jp.quavalor.popinfo.sdk.intent.UPDATE_WIDGET");
				} else {
					// エラー画像をセット
					int resId = PopinfoUtils.getResourceId(context,
							"popinfo_error_icon", "drawable");
					target.setImageResource(resId);
				}
			}
		};
		// The task starts with no parameters and keeps the target view until it finishes.
		loadBitmapTask.execute(new Void[] {});
	}

	/**
	 * 画像ファイルをダウンロードします。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param iconUrl
	 *            ダウンロード先URL
	 * @return 取得できた場合true
	 */
	static synchronized boolean downloadIcon(Context context, String iconUrl) {
		File bmpFile = context.getFileStreamPath(PopinfoUtils
				.toFileName(iconUrl));
		// Another task may have fetched the same URL while this one waited for the lock, so an
		// existing file counts as success.
		if (bmpFile.exists()) {
			// ダウンロード済みの場合
			return true;
		}
		InputStream is = null;
		OutputStream out = null;
		try {
			URL url = new URL(iconUrl);
			is = (InputStream) url.getContent();
			// The file gets the toFileName name, which is the name loadIcon looks for.
			out = context.openFileOutput(
					PopinfoUtils.toFileName(iconUrl),
					Context.MODE_PRIVATE);
			int length = -1;
			byte[] buf = new byte[4096];
			// Data is copied in chunks of up to 4096 bytes until read returns -1 at the end of the
			// stream.
			while (-1 != (length = is.read(buf))) {
				out.write(buf, 0, length);
			}
			// The finally block still closes both streams before true reaches the caller.
			return true;
		} catch (Exception e) {
			// 途中まで書き込まれたファイルを残さない
			context.deleteFile(PopinfoUtils.toFileName(iconUrl));
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * メッセージ履歴の全メッセージを取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 送信日時の降順に並んだメッセージ
	 */
	public static List<PopinfoMessage> getPopinfoAllMessages(Context context) {
		return jp.quavalor.popinfo.sdk.push.PopinfoMessageProvider.queryMessages(context, null);
	}

	/**
	 * メッセージ履歴からメッセージを1件取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param id
	 *            メッセージID
	 * @return メッセージ。履歴にない場合はnull
	 */
	public static PopinfoMessage getPopinfoMessage(Context context, long id) {
		return jp.quavalor.popinfo.sdk.push.PopinfoMessageProvider.queryMessage(context, id);
	}

	/**
	 * メッセージを既読にします。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param id
	 *            メッセージID
	 */
	public static void updateReadFlag(Context context, long id) {
		// The id is passed as a string with a read value of 1, set against the 0 that syncMessages
		// writes for new rows.
		PopinfoMessageProvider.updateReadFlag(context, String.valueOf(id), 1);
	}

	/**
	 * メッセージ履歴の未読メッセージ数を取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 未読メッセージ数
	 */
	public static int getUnreadMessagesCount(Context context) {
		// Only _id is selected because only the row count is needed, and rows count when their
		// read column is 0.
		Cursor c = context.getContentResolver().query(Popinfo.MessageColumns.getContentUri(context),
				new String[] { "_id" }, "read = ?", new String[] { "0" }, null);
		try {
			return c.getCount();
		} finally {
			// The cursor is closed in finally, so it is released even if getCount throws.
			c.close();
		}
	}

	/**
	 * メッセージのアイコンをImageViewにセットします。UIスレッドから呼んでください。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param target
	 *            セット先のImageView
	 * @param iconUrl
	 *            アイコンのURL
	 */
	public static void setIcon(Context context, ImageView target, String iconUrl) {
		// This simply calls loadIcon, whose view updates and AsyncTask need the UI thread.
		loadIcon(context, target, iconUrl);
	}

	/**
	 * 端末が最後に得た位置を取得します。
	 * 位置情報の利用が有効な場合に限り、設定で許可されたプロバイダの最新の位置を返します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return 位置。得られない場合はnull
	 */
	public static Location getLatestLocation(Context context) {
		// When location use is off, no provider is queried at all.
		if (!LocationChecker.isLocationActive(context)) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location latest = null;
		// GPS is checked before network, and among allowed providers the fix with the larger
		// getTime wins. With GPS at t=100 and network at t=200 the network fix is returned, and on
		// a tie the GPS fix is kept.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!LocationChecker.isProviderAllowed(context, provider)) {
				continue;
			}
			// A SecurityException on one provider skips only that provider, and the loop goes on
			// to the next.
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (latest == null || location.getTime() > latest.getTime())) {
					latest = location;
				}
			} catch (SecurityException e) {
				// 位置情報の権限がない
			}
		}
		// null when no provider is allowed or none has a last fix.
		return latest;
	}

	/**
	 * 日次アラームを登録します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void scheduleDailyAlarm(Context context) {
		// 23 hours is 82,800,000 ms, and AlarmScheduler moves the first firing to a per-install
		// offset within that interval.
		AlarmScheduler.setRandomizedRepeatingAlarm(context, 23 * 60 * 60 * 1000,
				"jp.quavalor.popinfo.sdk.action.DAILY_ALARM"); // 23時間
	}
}
