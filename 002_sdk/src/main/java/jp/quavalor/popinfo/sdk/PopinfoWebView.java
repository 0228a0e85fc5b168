/*
 * Shows a settings form in a web view by downloading its HTML on a background thread and then
 * loading that HTML into the layout's web view on the main thread. The page comes from the
 * intent's "url" extra when present, or otherwise from the segment form address built with the
 * stored popinfo ID. Any failed download becomes a null result, which shows dialog 13 in place of
 * the page. Link loads are handed to CallbackDispatcher, and the resume and pause hooks report the
 * view appearing and disappearing.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Activity that shows the segment settings form in a web view.
 */
public final class PopinfoWebView extends Activity {
	/**
	 * Called when the activity is starting.
	 *
	 * @param   savedInstanceState  Instance state
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(PopinfoUtils.getResourceId(this, "popinfo_webview", "layout"));

		final Intent intent = getIntent();
		// The listener hears about the view before any download starts.
		CallbackDispatcher.notifySegmentViewAppearing(this, intent);

		final String urlString1 = intent.getStringExtra("url");
		final String urlString2 = String.format("%s/users/segment_form/android/%s/", "https://users.sdk-service.example/api/3.0", PreferenceStore.readString(this, "popinfo_id"));

		(new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... args) {
				HttpClient httpclient = PopinfoUtils.createHttpClient(PopinfoWebView.this);
				HttpEntity entity = null;
				String content;
				try {
					// The "url" extra takes priority, and the built segment form address is used
					// only when the extra is missing.
					final HttpUriRequest request = new HttpGet(urlString1 == null ? urlString2 : urlString1);
					final HttpResponse response = httpclient.execute(request);
					final StatusLine status = response.getStatusLine();
					if (status.getStatusCode() != HttpStatus.SC_OK) {
						throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
					}
					// The entity is assigned inside the call so the finally block can release it;
					// if the status check throws first, entity stays null and nothing is consumed.
					content = EntityUtils.toString(entity = response.getEntity());
				} catch (Exception e) {
					// Every failure, including the non-200 status thrown above, collapses to null,
					// which onPostExecute treats as the error case.
					content = null;
				} finally {
					if (entity != null) {
						try {
							entity.consumeContent();
						} catch (IOException e) {}
					}
					// Each request uses a fresh client, so its connection manager is shut down
					// whether or not the request succeeded.
					httpclient.getConnectionManager().shutdown();
				}
				return content;
			}

			protected void onPostExecute(String result) {
				if (result == null) {
					DialogFactory.createDialog(PopinfoWebView.this, 13);
					return;
				}
				WebView webView = (WebView) findViewById(PopinfoUtils.getResourceId(PopinfoWebView.this, "webView1", "id"));
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						super.shouldOverrideUrlLoading(view, url);
						// The dispatcher's answer is returned as-is; true stops the web view from
						// loading the URL itself.
						return CallbackDispatcher.notifySegmentViewUrlChanging(PopinfoWebView.this, view, url);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// linearLayout1 is hidden and the web view revealed only once a page has
						// finished loading.
						findViewById(PopinfoUtils.getResourceId(PopinfoWebView.this, "linearLayout1", "id")).setVisibility(View.GONE);
						view.setVisibility(View.VISIBLE);
					}
				});
				// The fetched address doubles as the base URL so relative links and resources in
				// the HTML resolve against it.
				webView.loadDataWithBaseURL(urlString1 == null ? urlString2 : urlString1, result, "text/html", "UTF-8", null);
			}
		}).execute((Void) null);
	}

	/**
	 * Called when the hosting activity is resuming.
	 */
	@Override
	protected final void onResume() {
		super.onResume();

		CallbackDispatcher.notifyViewAppeared(this);
	}

	/**
	 * Called when the activity is paused.
	 */
	@Override
	protected final void onPause() {
		super.onPause();

		CallbackDispatcher.notifyViewDisappeared(this);
	}
}
