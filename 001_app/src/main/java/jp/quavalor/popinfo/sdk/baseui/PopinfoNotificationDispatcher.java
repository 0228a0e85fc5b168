/*
 * Short-lived Activity for an opened push notification. It unwraps the inner "activity" Intent,
 * may start it, and records a push-open event. It finishes during onCreate.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.b.f;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.b;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;

/**
 * Push通知から起動されるActivity.
 */
public class PopinfoNotificationDispatcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dispatchNotification();
		// Reached even when dispatchNotification returns early, so this Activity never stays on
		// screen.
		finish();
	}

	private void dispatchNotification() {
		PLog.d("<NOTIFY> NotificationDispatcher.");

		if (!(getIntent().getParcelableExtra("activity") instanceof Intent)) {
			PLog.e("<NOTIFY> Activity intent is null or not an instance of Intent");
			return;
		}
		Intent activityIntent = getIntent().getParcelableExtra("activity");
		final String src = activityIntent.getStringExtra("src");
		// A missing payload aborts only when src is "_notification"; otherwise a null payload is
		// passed on to b.a.
		if (!(getIntent().getParcelableExtra("payload") instanceof Intent) && TextUtils.equals(src, "_notification")) {
			PLog.e("<NOTIFY> Payload intent is null or not an instance of Intent.");
			return;
		}
		// Only the launch depends on b.a; the open event below is logged either way.
		if (b.a(this, activityIntent, (Intent) getIntent().getParcelableExtra("payload"))) {
			// OR-ing keeps the flags already set on the inner Intent.
			activityIntent.setFlags(activityIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(activityIntent);
		}
		// Push open log
		final List<PopinfoEventItem> itemList = new ArrayList<PopinfoEventItem>();
		// The id comes from the inner Intent and may be null if it was not set.
		itemList.add(new PopinfoEventItem("id", activityIntent.getStringExtra("id")));
		itemList.add(new PopinfoEventItem("src", "notification"));
		f.b(this, "_S.push.open", f.a(itemList));
	}
}
