/*
 * Shows one stored message in detail. initialize first decides whether to show anything at all.
 * With the POPINFO_POPUP_ONLY meta-data set it launches the main activity instead, and when this
 * exact class is started the start callback can cancel it. Otherwise it sets the layout, blanks
 * the text fields and hands over to the base class, which later calls onInitialized with the
 * loaded message. onInitialized fills the views and picks the TextView or the WebView from the
 * content type.
 */
package jp.quavalor.popinfo.sdk;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;

/**
 * POPinfoメッセージ表示画面。
 * このアクティビティを直接呼び出すことができますが、あらかじめ<code>AndroidManifest.xml</code>に
 * POPinfoメッセージ表示画面を登録することが必要です。
 * @see PopinfoBaseMessageView
 */
public class PopinfoMessageView extends PopinfoBaseMessageView {

	/**
	 * アクティビティ生成時、メッセージを読み込む前に呼ばれる。
	 */
	@Override
	protected void initialize() {
		// Returns without calling super.initialize, so no message is loaded in this mode.
		if (ManifestConfig.getMetaBoolean(this, "POPINFO_POPUP_ONLY")) {
			PopinfoUtils.launchMainActivity(this);
			return;
		}

        if (getClass() == PopinfoMessageView.class &&
            CallbackDispatcher.notifyStartMessageView(this, getIntent()) == false) {
			finish();
			return;
		}

		setContentView(PopinfoUtils.getResourceId(this, "popinfo_message_view", "layout"));
		String[] ids = new String[] {
				"name",
				"title",
				"message",
		};
		// Cleared so that placeholder text from the layout is not shown before the message loads.
		for (final String id  : ids) {
			final TextView view = (TextView)findViewById(PopinfoUtils.getResourceId(this, id, "id"));
			if (view != null) {
				view.setText("");
			}
		}

		super.initialize();
	}

	/**
	 * アクティビティ復帰時に呼ばれる。
	 */
	@Override
	protected void onResume() {
		super.onResume();

		CallbackDispatcher.notifyViewAppeared(this);
	}

	/**
	 * アクティビティ停止時に呼ばれる。
	 */
	@Override
	protected void onPause() {
		super.onPause();

		CallbackDispatcher.notifyViewDisappeared(this);
	}

	/**
	 * 保存データを読み込んだ後に呼ばれる。
	 * @param data 保存データ
	 */
	@Override
	protected void onInitialized(final PopinfoMessage data) {
		super.onInitialized(data);

		// With no data, the fields stay blank as initialize left them.
		if (data == null) {
			return;
		}

		ImageView image = (ImageView)findViewById(PopinfoUtils.getResourceId(this, "icon", "id"));
		if (image != null) {
			PopinfoUtils.loadIcon(this, image, data.icon);
		}

		TextView name = (TextView)findViewById(PopinfoUtils.getResourceId(this, "name", "id"));
		if (name != null) {
			name.setText(data.shop);
		}

		TextView date = (TextView)findViewById(PopinfoUtils.getResourceId(this, "date", "id"));
		if (date != null) {
			// Uses a fixed pattern here, unlike the list, which reads its date pattern from
			// resources.
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			date.setText(df.format(Long.valueOf(data.sentTime)));
		}

		TextView title = (TextView)findViewById(PopinfoUtils.getResourceId(this, "title", "id"));
		if (title != null) {
			title.setText(data.title);
		}

		TextView message = (TextView)findViewById(PopinfoUtils.getResourceId(this, "message", "id"));
		if (message != null) {
			// Plain text is shown for "text/plain" or an empty type, and HTML goes to the WebView
			// below. Any other type hides both.
			if (TextUtils.equals(data.contentType, "text/plain") || TextUtils.isEmpty(data.contentType)) {
				message.setText(data.content);
				message.setVisibility(View.VISIBLE);
			} else {
				message.setVisibility(View.GONE);
			}
		}

		WebView webview = (WebView)findViewById(PopinfoUtils.getResourceId(this, "message_html", "id"));
		if (webview != null) {
			if (TextUtils.equals(data.contentType, "text/html")) {
				webview.setWebViewClient(new DefaultWebViewClient(this));
				setPopinfoMessageWebViewSettings(webview, data.content);
				webview.loadDataWithBaseURL(null, data.content, "text/html", "UTF-8", null);
				webview.setVisibility(View.VISIBLE);
			} else {
				webview.setVisibility(View.GONE);
			}
		}
	}
}
