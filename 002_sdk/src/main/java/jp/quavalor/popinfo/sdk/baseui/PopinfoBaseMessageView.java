/*
 * Message detail screen built on the base activity. onCreate takes the list category options from
 * the intent, or from saved state after recreation, and on a first launch it also clears
 * notifications and broadcasts a request to close the popup. initialize then loads the message row
 * for the id; when the row is missing and no messages were ever received, it syncs in the
 * background, retries the load and rebinds the buttons. A loaded message is copied into the intent
 * extras and into the base URL and category, marked read, and passed to onInitialized for the
 * subclass to draw. It also prepares web views for HTML messages and logs appear and disappear
 * events with the message id.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quavalor.popinfo.sdk.CallbackDispatcher;
import jp.quavalor.popinfo.sdk.DialogFactory;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.PopinfoActivity;
import jp.quavalor.popinfo.sdk.PopinfoMessageProvider;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * Message detail screen that loads the message row for the id in the intent. The message is
 * loaded in onCreate, which calls onInitialized with it.
 */
public class PopinfoBaseMessageView extends PopinfoActivity {
    private String category2 = null;
    private Boolean categoryAll = null;

    /**
     * Kept so that the anonymous task below can reach the activity as a context.
     */
    private Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // The bundle is null only on a first launch. On recreation the values come from the saved
        // bundle, and the popup and notification side effects are not repeated.
        if (savedInstanceState == null) {
            category2 = getIntent().getStringExtra("category");
            categoryAll = getIntent().getBooleanExtra("category_all", false);
            setDispListAll(categoryAll);

            // ポップアップ消去
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();

            // ポップアップ閉じる(PopinfoPopup)
            Intent intent = new Intent("jp.quavalor.popinfo.sdk.intent.FINISH_POPUP");
            // Limits the broadcast to this app's own package.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            category2 = savedInstanceState.getString("category");
            categoryAll = savedInstanceState.getBoolean("category_all", false);
        }

        initialize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("category", category2);
        outState.putBoolean("category_all", categoryAll);
    }

    protected void initialize() {
        // The message was found locally, so there is nothing more to do.
        if (loadMessage()) {
            return;
        }

        // Messages were received before, so a sync is not expected to bring this id, and an error
        // dialog is shown at once.
        if (PreferenceStore.readBoolean(this, "popinfo_messages_received")) {
            if (Popinfo.isDebugEnabled(this)) {
                Log.e("popinfo", "Message not found with id: " + getMessageId());
            }
            DialogFactory.createDialog(this, 8);
            return;
        }

        // Passed to setDialog so that the base activity's onPause can dismiss it while the sync
        // runs.
        setDialog(DialogFactory.createDialog(this, 4));

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return PopinfoUtils.syncMessages(PopinfoBaseMessageView.this) != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Safe to call even if onPause already cleared the dialog, because dismissDialog
                // checks for null.
                dismissDialog();

                if (result) {
                    if (!loadMessage()) {
                        if (Popinfo.isDebugEnabled(activity)) {
                            Log.e("popinfo", "Message not found with id: " + getMessageId());
                        }
                        DialogFactory.createDialog(activity, 8);
                    }

                    // onStart has already bound the buttons with no message loaded, so they are
                    // bound again now that the id, URL and category are known.
                    attachEvents();
                } else {
                    DialogFactory.createDialog(PopinfoBaseMessageView.this, 7);
                }
            }
        }.execute((Void) null);
    }

    /**
     * Returns true when a message with this id exists. It copies the fields into the intent extras
     * for callbacks and subclasses, marks the message read, then calls onInitialized.
     */
    final boolean loadMessage() {
        PopinfoMessage message = PopinfoUtils.getPopinfoMessage(this, getMessageId());

        if (message != null) {
            Intent intent = getIntent();

            intent.putExtra("icon", message.icon);
            intent.putExtra("shop", message.shop);
            intent.putExtra("title", message.title);
            intent.putExtra("content-type", message.contentType);
            intent.putExtra("content", message.content);
            // Stored in the base activity first, so that both the url extra below and the link
            // button use this URL.
            setUrl(message.url);
            intent.putExtra("url", getUrl());
            intent.putExtra("time", message.sentTime);
            intent.putExtra("category", message.category);

            setCategory(message.category);
            CallbackDispatcher.notifyMessageViewAppeared(this, intent);
            // Marks the message as read by its id.
            PopinfoMessageProvider.updateReadFlag(this, String.valueOf(message.id), 1);
            // Called last, after the extras are set, so the subclass sees the filled intent.
            onInitialized(message);

            return true;
        }

        return false;
    }

    protected void onInitialized(PopinfoMessage message) {
    }

    /**
     * Prepares a web view for an HTML message: JavaScript on and the page fitted to the view
     * width. The settings are looked up by reflection. If the lookup fails, the initial scale is
     * taken from the viewport meta tag of the content.
     * @return the same web view
     */
    protected WebView setPopinfoMessageWebViewSettings(final WebView webview, final String content) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        Object[] args = new Object[1];
        Class<?> clazz;
        try {
            clazz = webSettings.getClass();
            // Looked up by name, so a failure to find these methods falls through to the meta tag
            // parse below.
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
                Matcher matcher = pattern.matcher(content);
                if (matcher.find()) {
                    String meta = matcher.group();
                    pattern = Pattern.compile("width=(\\d+)");
                    matcher = pattern.matcher(meta);
                    // If the tag has no width, group(1) throws and the outer catch leaves the
                    // scale unchanged.
                    matcher.find();
                    if (matcher.groupCount() > 0) {
                        int nWidth = Integer.parseInt(matcher.group(1));
                        // For example, a viewport width of 320 on a 720-pixel display gives 340
                        // after the 20 margin, and an initial scale of 72000 / 340 = 211 percent
                        // in integer arithmetic.
                        nWidth += 20;
                        webview.setInitialScale(getWindowManager().getDefaultDisplay().getWidth() * 100 / nWidth);
                    }
                }

            } catch (Exception e2) {}
        }

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        return webview;
    }

    /**
     * Web view client for an HTML message. Every link tap is logged and opened outside the app.
     */
    public static class DefaultWebViewClient extends WebViewClient {
        private final PopinfoBaseMessageView activity;

        /**
         * Content height at the default scale, or -1 until it is captured.
         */
        private int nContentHeight = -1;

        public DefaultWebViewClient(final PopinfoBaseMessageView activity) {
            this.activity = activity;
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (nContentHeight < 0) {
                // Captured once, when a zoom starts from the display density, which is taken as
                // the default scale.
                if (activity.getResources().getDisplayMetrics().density == oldScale) {
                    nContentHeight = view.getContentHeight();
                }
            }
            if (nContentHeight >= 0) {
                // The view height follows the zoom: a captured height of 500 and a new scale of
                // 3.0 give 1500.
                int nHeight = (int)(nContentHeight * newScale);
                view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, nHeight));
            }
        }

        // Returning true keeps the WebView from navigating itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);

            // Each tapped link is logged with the message id and "link" as the source before it is
            // opened.
            List<PopinfoEventItem> params = new ArrayList<PopinfoEventItem>();
            params.add(new PopinfoEventItem("id", String.valueOf(activity.getMessageId())));
            params.add(new PopinfoEventItem("src", "link"));
            params.add(new PopinfoEventItem("url", url));
            EventTracking.addEventTracking(activity, "_S.detail.openUrl", EventTracking.buildQueryString(params));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            try {
                activity.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // When no app handles the link, an alert names it and the page stays as it is.
                String strMessage = PopinfoUtils.getFormattedString(activity,
                        "popinfo_message_error_open_url", new Object[]{ url });
                new AlertDialog.Builder(activity)
                .setTitle(PopinfoUtils.getResourceId(activity, "popinfo_error", "string"))
                .setMessage(strMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, null)
                .show();
            }

            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getMessageId returns -1 when the intent had no id.
        EventTracking.addEventTracking(this, "_S.detail.appear",
                                   EventTracking.encodeParam("id", String.valueOf(getMessageId())));
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracking.addEventTracking(this, "_S.detail.disappear",
                                   EventTracking.encodeParam("id", String.valueOf(getMessageId())));
    }
}
