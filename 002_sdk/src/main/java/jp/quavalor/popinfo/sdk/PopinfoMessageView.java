package jp.quavalor.popinfo.sdk;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quavalor.popinfo.sdk.data.PopinfoListData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * POPinfoメッセージ表示画面。
 * このアクティビティを直接呼び出すことができますが、あらかじめ<code>AndroidManifest.xml</code>に
 * POPinfoメッセージ表示画面を登録することが必要です。
 * @see PopinfoBaseMessageView
 */
public class PopinfoMessageView extends PopinfoBaseMessageView {

	/**
	 * アクティビティ生成時に呼ばれる。
	 * @param savedInstanceState アクティビティ生成時にバンドルされてアプリケーションへ渡される情報
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In popup-only mode the main activity is launched instead, and no layout is set.
		if (ManifestConfig.getMetaBoolean(this, "POPINFO_POPUP_ONLY")) {
			PopinfoUtils.launchMainActivity(this);
			return;
		}

        // As in the list, only the exact class consults the callback, and a false result closes
        // the screen.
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
		// Placeholder texts are cleared so nothing stale shows before the data loads.
		for (final String id  : ids) {
			final TextView view = (TextView)findViewById(PopinfoUtils.getResourceId(this, id, "id"));
			if (view != null) {
				view.setText("");
			}
		}

		initialize();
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
	protected void onInitialized(final PopinfoListData data) {
		super.onInitialized(data);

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
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			date.setText(df.format(Long.valueOf(data.sentTime)));
		}

		TextView title = (TextView)findViewById(PopinfoUtils.getResourceId(this, "title", "id"));
		if (title != null) {
			title.setText(data.title);
		}

		TextView message = (TextView)findViewById(PopinfoUtils.getResourceId(this, "message", "id"));
		if (message != null) {
			// Plain or untyped content goes to the text view, HTML goes to the web view, and any
			// other type hides both.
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
				webview.setWebViewClient(new WebViewClient() {
					// The content height is captured once, at the first scale change that starts
					// from the display density. After that, height = content height × new scale,
					// so 500 at scale 2 gives 1000 px.
					private int nContentHeight = -1;
					@Override
					public void onScaleChanged(WebView view, float oldScale, float newScale) {
						if (nContentHeight < 0) {
							if (getResources().getDisplayMetrics().density == oldScale) {
								nContentHeight = view.getContentHeight();
							}
						}
						if (nContentHeight >= 0) {
							int nHeight = (int)(nContentHeight * newScale);
							view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, nHeight));
						}
					}

					// Every link tap is logged and opened outside the app. Returning true keeps
					// the WebView from navigating itself.
					@Override
	                public boolean shouldOverrideUrlLoading(WebView view, String url) {
						super.shouldOverrideUrlLoading(view, url);

						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", String.valueOf(getMessageId())));
						params.add(new BasicNameValuePair("src", "link"));
						params.add(new BasicNameValuePair("url", url));
						EventTracking.recordEvent(PopinfoMessageView.this, "_S.detail.openUrl", EventTracking.encodeParams(params));

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));

						try {
							startActivity(intent);

						} catch (ActivityNotFoundException e) {
							String strMessage = PopinfoUtils.getFormattedString(PopinfoMessageView.this,
									"popinfo_message_error_open_url", new Object[]{ url });
							new AlertDialog.Builder(PopinfoMessageView.this)
							.setTitle(PopinfoUtils.getResourceId(PopinfoMessageView.this, "popinfo_error", "string"))
							.setMessage(strMessage)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok, null)
							.show();
						}

						return true;
					}
				});

				WebSettings webSettings = webview.getSettings();
				webSettings.setJavaScriptEnabled(true);

	            // These settings are looked up by reflection. If the lookup fails, scaling falls
	            // back to the viewport meta tag.
	            Object[] args = new Object[1];
	            Class<?> clazz;
	            try {
	                clazz = webSettings.getClass();
	                Method method = clazz.getMethod("setLoadWithOverviewMode", Boolean.TYPE);
	                args[0] = Boolean.valueOf(true);
	                method.invoke(webSettings, args);

	                method = clazz.getMethod("setUseWideViewPort", Boolean.TYPE);
	                args[0] = Boolean.valueOf(true);
	                method.invoke(webSettings, args);
	            }
	            catch (Exception e) {
	            	try {
						Pattern pattern = Pattern.compile("<meta[^>]+name=[\"']viewport[\"'][^>]+>", Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(data.content);
						if (matcher.find()) {
							String meta = matcher.group();
							// The viewport width plus 20 sets the initial scale as a percent. For
							// example, a 480 px screen and width 300 give 480×100/320 = 150. Any
							// parse failure keeps the default scale.
							pattern = Pattern.compile("width=(\\d+)");
							matcher = pattern.matcher(meta);
							matcher.find();
							if (matcher.groupCount() > 0) {
								int nWidth = Integer.parseInt(matcher.group(1));
								nWidth += 20;
								webview.setInitialScale(getWindowManager().getDefaultDisplay().getWidth() * 100 / nWidth);
							}
						}

	            	} catch (Exception e2) {}
	            }

				webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// The content is loaded from the stored string with no base URL.
				webview.loadDataWithBaseURL(null, data.content, "text/html", "UTF-8", null);
				webview.setVisibility(View.VISIBLE);
			} else {
				webview.setVisibility(View.GONE);
			}
		}
	}
}
