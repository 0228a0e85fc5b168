package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.setup.SdkInitializer;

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

	/**
	 * Starts the SDK: registration, opt-in and alarms (SdkInitializer), and the app-wide lifecycle
	 * callbacks that record the session events.
	 */
	public static void start(final Context context) {
		SdkInitializer.initialize(context);
		PopinfoLifecycleCallbacks.registerCallbacks(context);
	}

	/**
	 * Stores the FCM token and sends it to the server (users/update) on PopinfoService. The
	 * callback's onTokenRegistered follows once it is sent. Before the popinfo ID is issued the
	 * token is only stored and goes out with the registration.
	 */
	public static void setToken(final Context context, final String token) {
		PreferenceStore.setC2dmAvailable(context, true);
		PreferenceStore.setRegistrationId(context, token);
		PopinfoUtils.startPopinfoService(context, PopinfoService.ACTION_REGISTER_GCM_TOKEN);
	}

	/** Hands the data of a popinfo FCM message to the push handling (C2dmHandler). */
	public static void fcmMessageHandler(final Context context, final RemoteMessage remoteMessage) {
		// A message without data carries nothing for popinfo.
		if (remoteMessage.getData().isEmpty()) {
			return;
		}
		final Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
			message.putExtra(entry.getKey(), entry.getValue());
		}
		C2dmHandler.handleC2dmMessage(context, message);
	}

	/**
	 * Records an app event with its items, under EventTracking's rules for an app's event name and value; it is
	 * sent with the SDK's other events and checked against the in-app message conditions.
	 */
	public static void trackEvent(final Context context, final String eventName, final List<PopinfoEventItem> items) {
		EventTracking.trackEventChecked(context, eventName, items);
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
