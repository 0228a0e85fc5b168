package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * popinfo SDK の入口となるクラス.
 */
public final class Popinfo {

	private static final String VERSION_NAME = "3.0";

	private Popinfo() {}

	/**
	 * メッセージ履歴 (PopinfoMessageProvider) の列とURI.
	 */
	public static final class MessageColumns {
		private MessageColumns() {}

		/** The provider's authority is the app's package name plus ".popinfo". */
		public static Uri getContentUri(final Context context) {
			return Uri.parse("content://" + context.getPackageName() + ".popinfo/messages");
		}
	}

	/** Debug logging is on when the manifest meta-data POPINFO_DEBUG is true. */
	public static boolean isDebugEnabled(final Context context) {
		return ManifestConfig.getMetaBoolean(context, "POPINFO_DEBUG");
	}

	public static String getVersionName() {
		return VERSION_NAME;
	}

	/** The popinfo ID issued at registration, or null before it. */
	public static String getPopinfoId(final Context context) {
		return PreferenceStore.readString(context, "popinfo_id");
	}

	/** Opens the segment settings form. */
	public static void showSegmentSettings(final Context context) {
		final Intent intent = new Intent(context, PopinfoWebView.class);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Reloads the message list from the message store. */
	@SuppressWarnings("deprecation")
	public static void updateListData(final PopinfoList list) {
		if (list.getCursor() != null) {
			list.getCursor().requery();
		}
	}
}
