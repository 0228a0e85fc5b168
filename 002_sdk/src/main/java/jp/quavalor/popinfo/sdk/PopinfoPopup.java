/*
 * Shows a small window with an icon and message text taken from the launching intent's "icon" and
 * "message" extras. If a new intent reaches the existing instance, the window refreshes in place
 * instead of opening another one. A finish-popup broadcast from within the app closes it, and it
 * reports appearing and disappearing to CallbackDispatcher.
 */
package jp.quavalor.popinfo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public final class PopinfoPopup extends PopinfoActivity {

	/**
	 * The isFinishing check keeps repeated broadcasts from calling finish more than once.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (!isFinishing()) {
				finish();
			}
		}
	};

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(PopinfoUtils.getResourceId(this, "popinfo_popup", "layout"));

		updateFromIntent(getIntent());

		/*
		 * 受信したときに既にPOPinfoダイアログを閉じたいこともあるため、
		 * 自身を終了させる為のブロードキャストレシーバを登録
		 */
		final String permission = getPackageName() + ".permission.C2D_MESSAGE";
		// Registered in onCreate and removed in onDestroy, so a close request still arrives while
		// the popup is paused. Only holders of the C2D_MESSAGE permission can send it, and only
		// from this app (not exported, as API 34 requires the flag).
		ContextCompat.registerReceiver(this,
			finishReceiver,
			new IntentFilter("jp.quavalor.popinfo.sdk.intent.FINISH_POPUP"),
			permission,
			null, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(finishReceiver);
	}

	@Override
	protected final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// Replaces the icon and text in the existing window. getIntent still returns the original
		// intent, because setIntent is not called.
		updateFromIntent(intent);
	}

	private void updateFromIntent(final Intent intent) {
		ImageView image = (ImageView)findViewById(PopinfoUtils.getResourceId(this, "icon", "id"));
		if (image != null) {
			PopinfoUtils.loadIcon(this, image, intent.getStringExtra("icon"));
		}

		TextView message = (TextView)findViewById(PopinfoUtils.getResourceId(this, "message", "id"));
		if (message != null) {
			// The message extra goes through PopinfoUtils.decodeText before display; the icon
			// extra is passed to loadIcon unchanged.
			message.setText(PopinfoUtils.decodeText(intent.getStringExtra("message")));
		}
	}

	@Override
	protected final void onResume() {
		super.onResume();

		CallbackDispatcher.notifyViewAppeared(this);
	}

	@Override
	protected final void onPause() {
		super.onPause();

		CallbackDispatcher.notifyViewDisappeared(this);
	}
}
