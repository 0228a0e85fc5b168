package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * アプリが用意するポップアップの基底クラスです。
 * 受信したメッセージを onInitialized に渡します。レイアウトとボタンはサブクラスが設定します。
 */
public abstract class PopinfoBasePopup extends Activity {

	/**
	 * -1 means the intent had no message id.
	 */
	private long messageId = -1;

	/**
	 * Opening the message view sends the finish broadcast, which closes the popup, as with
	 * PopinfoPopup.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (!isFinishing()) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only holders of the C2D_MESSAGE permission, that is this app, can close the popup.
		ContextCompat.registerReceiver(this, finishReceiver,
				new IntentFilter("jp.quavalor.popinfo.sdk.intent.FINISH_POPUP"),
				getPackageName() + ".permission.C2D_MESSAGE", null, ContextCompat.RECEIVER_NOT_EXPORTED);

		// The intent carries the push extras: "id" as a decimal string, the Base64 "message" and
		// the "icon" URL.
		final Intent intent = getIntent();
		final String id = intent.getStringExtra("id");
		if (id != null) {
			messageId = Long.parseLong(id);
		}
		final KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		onInitialized(keyguard.isKeyguardLocked(), messageId,
				PopinfoUtils.decodeText(intent.getStringExtra("message")), intent.getStringExtra("icon"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	/**
	 * onCreate から呼ばれます。レイアウトとウィジェットを設定してください。
	 *
	 * @param lockScreen
	 *            ロック画面に表示する場合に true
	 * @param id
	 *            メッセージID（ない場合は -1）
	 * @param message
	 *            メッセージ本文
	 * @param icon
	 *            アイコンのURL
	 */
	protected void onInitialized(boolean lockScreen, long id, String message, String icon) {
		onInitialized(id, message, icon);
	}

	/**
	 * ロック画面かどうかを使わないポップアップの形です。onInitialized(boolean, long, String, String) を
	 * オーバーライドしない場合に呼ばれます。
	 *
	 * @param messageId
	 *            メッセージID（ない場合は -1）
	 * @param message
	 *            メッセージ本文
	 * @param iconUrl
	 *            アイコンのURL
	 */
	protected void onInitialized(long messageId, String message, String iconUrl) {
	}

	/**
	 * ポップアップからメッセージを開いたこと(_S.push.open)を記録します。
	 */
	protected void trackEventPushOpen() {
		final List<PopinfoEventItem> params = new ArrayList<PopinfoEventItem>();
		params.add(new PopinfoEventItem("id", String.valueOf(messageId)));
		params.add(new PopinfoEventItem("src", "popup"));
		EventTracking.addEventTracking(this, "_S.push.open", EventTracking.buildQueryString(params));
	}
}
