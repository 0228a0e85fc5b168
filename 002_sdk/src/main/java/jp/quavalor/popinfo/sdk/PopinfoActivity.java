/*
 * Base activity for the message screens. It reads the message id from the launching intent and
 * wires whichever of the known buttons the subclass layout contains. It also opens the message
 * URL. Each onStart rebinds the buttons through attachEvents, so the id, URL, category and list
 * mode set earlier decide which buttons are enabled and what they do. Opening a link goes through
 * loadUrlAndOpen, which syncs messages when the URL is still unknown, then openCurrentUrl, which
 * resolves click-redirect links off the main thread, then openExternalUrl. Progress dialogs live
 * in one static field that onResume reshows and onPause dismisses and clears.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.data.PopinfoCategoryData;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * ポップ上で動作し、メッセージを表示するActivityの基底クラスです。
 */
public class PopinfoActivity extends Activity {

    /**
     * Static, so one dialog is shared by every instance of this class and its subclasses; onPause
     * clears it and the async tasks null it after dismissing, so any code that reads it must allow
     * for null.
     */
    private static AlertDialog dialog;
    /**
     * Stays -1 until the intent carries an "id" extra; attachEvents disables the link and body
     * buttons while it is negative.
     */
    private long messageId = -1;
    /**
     * Null means the URL is not known yet, which makes loadUrlAndOpen sync messages first; an
     * empty string means the message has no link, and the link button is disabled.
     */
    private String url;
    private String category = "";
    /**
     * Null until setDispListAll is called; showListView treats null like false.
     */
    private Boolean dispListAll = null;
    /**
     * Registered at most once, by the first attachEvents that finds a hint view, and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver hintReceiver;

    protected void setDialog(final AlertDialog argDilalog) {
        dialog = argDilalog;
    }

    /**
     * メッセージIDを取得します。
     * @return メッセージID
     */
    protected long getMessageId() {
        return messageId;
    }

    /**
     * 開くURLを取得します。
     * @return URL
     */
    protected String getUrl() {
        return url;
    }

    /**
     * 開くURLを設定します。
     * @param argUrl
     *      URl
     */
    protected void setUrl(final String argUrl) {
        url = argUrl;
    }

    /**
     * カテゴリを設定します。
     * @param argCategory
     *      カテゴリ
     */
    protected void setCategory(final String argCategory) {
        category = argCategory;
    }

    /**
     * 一覧で全カテゴリを表示するかどうかを設定します。
     * @param argDispListAll
     *      全カテゴリを表示する場合はtrue
     */
    protected void setDispListAll(final boolean argDispListAll) {
        dispListAll = argDispListAll;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Done before onStart so that attachEvents sees the id when it decides which buttons to
        // enable.
        readMessageIdFromIntent();

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only on create, so the buttons are rebound with the id and URL
        // current at that time; the hint receiver is guarded so it is not registered twice.
        attachEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a dialog set since the last onPause, such as one stored through setDialog during
        // creation, when it is not already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // Hint availability depends on system settings that may have changed while the activity
        // was in the background.
        refreshHintVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses and forgets the shared dialog so it is not left attached to a window that is
        // going away.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hintReceiver != null) unregisterReceiver(hintReceiver);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // Replaced first so that getIntent, which readMessageIdFromIntent reads, returns the new
        // intent.
        setIntent(intent);
        readMessageIdFromIntent();
    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Leaves messageId unchanged when the extra is absent, so a new intent without an id keeps the
     * previous message; a non-numeric extra makes Long.parseLong throw NumberFormatException.
     */
    private void readMessageIdFromIntent() {
        final String idStr = getIntent().getStringExtra("id");
        if (idStr != null) {
            messageId = Long.parseLong(idStr);
        }
    }

    /**
     * Each block looks up one optional view by name, and a layout that lacks the view skips that
     * block.
     */
    protected void attachEvents() {
        View v = null;

        // アプリ名
        v = findViewById(PopinfoUtils.getResourceId(this, "app_name", "id"));
        if (v instanceof TextView) {
            ((TextView) v).setText(PopinfoUtils.getAppLabel(this));
        }

        // メインアクティビティ
        v = findViewById(PopinfoUtils.getResourceId(this, "goto_main", "id"));
        if (v != null) {
            // Hidden when this activity runs inside a parent activity or when the manifest names
            // no main activity class, since there is then nothing to launch.
            if (isChild()
                    || ManifestConfig.getMetaString(this, "POPINFO_MAIN_ACTIVITY_CLASS") == null) {
                v.setVisibility(View.GONE);
            } else {
                v.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        PopinfoUtils.launchMainActivity(PopinfoActivity.this);
                    }
                });
            }
        }

        // 設定
        v = findViewById(PopinfoUtils.getResourceId(this, "settings", "id"));
        if (v != null) {
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(PopinfoActivity.this, PopinfoSettings.class);
                    startActivity(i);
                }
            });
        }

        // 不足通知
        v = findViewById(PopinfoUtils.getResourceId(this, "hint", "id"));
        if (v != null) {
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    final PopinfoActivity activity = PopinfoActivity.this;
                    // Computed at tap time so the list reflects the settings at that moment; the
                    // order is network, GPS, Wi-Fi, and then the do-not-show-again item last.
                    final String[] hints = collectHintMessages();

                    new AlertDialog.Builder(activity).
                            setTitle(PopinfoUtils.getStringResource(activity,
                                    "popinfo_hint_title")).
                            setItems(hints, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String hint = hints[which];
                                    // The tapped item is identified by comparing its text to the
                                    // string resources, so the items must be exactly the strings
                                    // that collectHintMessages added. For example, with network
                                    // location off and Wi-Fi off the items are network, Wi-Fi and
                                    // do-not-show-again, and tapping index 1 turns Wi-Fi on.
                                    if (hint.equals(PopinfoUtils.getStringResource(activity,
                                            "popinfo_hint_network")) ||
                                            hint.equals(PopinfoUtils.getStringResource(activity,
                                                    "popinfo_hint_gps"))) {
                                        startActivity(new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    } else if (hint.equals(PopinfoUtils.getStringResource(activity,
                                            "popinfo_hint_wifi"))) {
                                        WifiManager wifi =
                                                (WifiManager) activity.getSystemService(
                                                        Context.WIFI_SERVICE);
                                                wifi.setWifiEnabled(true);
                                    } else {
                                        // Any other item is the do-not-show-again entry. Clearing
                                        // this preference makes collectHintMessages return null,
                                        // so the refresh below hides the hint button.
                                        PreferenceStore.writeBoolean(activity,
                                                                     "popinfo_location_hint_enabled",
                                                                     false);
                                        activity.refreshHintVisibility();
                                    }
                                }
                            }).
                            show();
                }
            });

            if (hintReceiver == null) {
                hintReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        refreshHintVisibility();
                    }
                };
                // A Wi-Fi state change can add or remove the Wi-Fi hint, so the button visibility
                // is refreshed on each broadcast.
                registerReceiver(hintReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
            }
        }

        // 一覧
        v = findViewById(PopinfoUtils.getResourceId(this, "goto_list", "id"));
        if (v != null) {
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showListView();
                }
            });
        }

        // リンク
        v = findViewById(PopinfoUtils.getResourceId(this, "open_url", "id"));
        if (v != null) {
            // Disabled when there is no message id or the URL is empty. A null URL keeps the
            // button enabled because loadUrlAndOpen then syncs messages and reads the URL again.
            if (messageId < 0 || (url != null && url.length() == 0)) {
                v.setEnabled(false);
            } else {
                v.setEnabled(true);
                v.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // リンククリック
                        final List<PopinfoEventItem> params = new ArrayList<PopinfoEventItem>();
                        params.add(new PopinfoEventItem("id", String.valueOf(messageId)));
                        params.add(new PopinfoEventItem("src",
                                                          "button"));
                        params.add(new PopinfoEventItem("url", url));
                        // The tap is logged with the id, the source and the URL before the URL is
                        // opened.
                        EventTracking.addEventTracking(PopinfoActivity.this,
                                                   "_S.detail.openUrl",
                                                   EventTracking.buildQueryString(params));
                        // Passing false keeps this activity open after the link is opened.
                        loadUrlAndOpen(false);
                    }
                });
            }
        }

        // 本文表示
        v = findViewById(PopinfoUtils.getResourceId(this, "show", "id"));
        if (v != null) {
            if (messageId < 0) {
                v.setEnabled(false);
            } else {
                v.setEnabled(true);
                v.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        final PopinfoActivity activity = PopinfoActivity.this;
                        final NotificationManager manager =
                                (NotificationManager) activity.getSystemService(
                                        Context.NOTIFICATION_SERVICE);
                        // Removes all of this app's notifications, since the message is about to
                        // be shown in full.
                        manager.cancelAll();

                        // ポップタップ(PUSHタイプ)
                        final List<PopinfoEventItem> params = new ArrayList<PopinfoEventItem>();
                        params.add(new PopinfoEventItem("id", String.valueOf(messageId)));
                        params.add(new PopinfoEventItem("src", "popup"));
                        EventTracking.addEventTracking(activity, "_S.push.open",
                                                   EventTracking.buildQueryString(params));

                        // The callback picks the detail activity class; the default callback
                        // returns the SDK's message view.
                        final Class<?> cls = CallbackDispatcher.getUpdateMessageActivity(activity);
                        final Intent intent = new Intent(activity, cls);
                        // CLEAR_TOP reuses an existing instance of that activity in the task and
                        // drops the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("id", String.valueOf(messageId));
                        // The popup reports its source as "_popup"; any other subclass reports its
                        // own simple class name.
                        if (activity instanceof PopinfoPopup) {
                            intent.putExtra("src", "_popup");
                        } else {
                            final String src = activity.getClass().getSimpleName();
                            intent.putExtra("src", src);
                        }
                        activity.startActivity(intent);
                        // This screen closes once the detail screen has been started.
                        activity.finish();
                    }
                });
            }
        }

        // 閉じる
        v = findViewById(PopinfoUtils.getResourceId(this, "finish", "id"));
        if (v != null) {
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Builds the category data handed to the list callback. infoCategory is always this message's
     * category, and listCategory is null when all categories are to be listed and otherwise the
     * same category. The default callback filters the list only when listCategory is non-null, so
     * category "news" with dispListAll false opens the list filtered to "news".
     */
    protected void showListView() {
        final PopinfoCategoryData categoryData = new PopinfoCategoryData();
        categoryData.infoCategory = category;

            if(dispListAll != null && dispListAll == true){
                categoryData.listCategory = null;
            }else{
                categoryData.listCategory = categoryData.infoCategory;
            }

        CallbackDispatcher.notifyListButtonClicked(this, categoryData);
        // This screen closes after the list is requested.
        finish();
    }

    /**
     * Shows the hint button only when collectHintMessages finds at least one hint, and does
     * nothing when the layout has no hint view.
     */
    private void refreshHintVisibility() {
        final View v = findViewById(PopinfoUtils.getResourceId(this, "hint", "id"));
        if (v == null) {
            return;
        }

        final String[] messages = collectHintMessages();
        if (messages == null) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when notifications, location or location hints are turned off in preferences,
     * or when no hint applies. Otherwise it returns the hints found plus the do-not-show-again
     * item, so a non-null result always has at least two entries.
     */
    private String[] collectHintMessages() {
        if (!PreferenceStore.readBoolean(this, "popinfo_enabled")
            || !PreferenceStore.readBoolean(this, "popinfo_location_enabled")
            || !PreferenceStore.readBoolean(this, "popinfo_location_hint_enabled")) {
            return null;
        }

        List<Object> hints = new ArrayList<Object>();
        // 位置情報
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A provider the device lacks makes getProvider return null and is skipped, so only
        // providers that exist but are disabled produce a hint.
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            hints.add(PopinfoUtils.getStringResource(this, "popinfo_hint_network"));
        }
        // The GPS hint also requires GPS mode to be selected in the SDK preferences.
        if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && PreferenceStore.isGpsMode(this)) {
                    hints.add(PopinfoUtils.getStringResource(this, "popinfo_hint_gps"));
                }

        // Wi-Fi
        WifiManager wifiManager = (WifiManager)  getSystemService(WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()){
            hints.add(PopinfoUtils.getStringResource(this, "popinfo_hint_wifi"));
        }

        // 今後表示しない
        if (hints.size() == 0) {
            // With no hint there is nothing to offer, so the do-not-show-again item is never
            // returned on its own.
            return null;
        } else {
            hints.add(PopinfoUtils.getStringResource(this, "popinfo_hint_dont_show_again"));
            return hints.toArray(new String[0]);
        }
    }

    /**
     * Returns false only when the URL is null, which tells loadUrlAndOpen to sync first. True
     * means opening has started; it may finish later on a background task or end with an error
     * dialog.
     */
    private boolean openCurrentUrl(final boolean finish) {
        if (url == null) {
            return false;
        }

        // URLs outside the click-redirect host are opened directly, while redirect links are
        // resolved first so that the external app receives the final target.
        if (!url.startsWith("http://click.redirect.example/")
                && !url.startsWith("https://click.redirect.example/")) {
            openExternalUrl(url, finish);
        } else {
            final String urlToCheck = url;
            final PopinfoActivity activity = this;
            // Stored in the shared field so that onPostExecute, or onPause, can dismiss it.
            dialog = DialogFactory.createDialog(this, 5);

            // リダイレクト先のURLを取得してから開く
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    HttpURLConnection connection = null;
                    try {
                        final URL url = new URL(urlToCheck);
                        connection = (HttpURLConnection) url.openConnection();
                        // Redirects are not followed, so the response's Location header holds the
                        // target instead of the connection moving on to it.
                        connection.setInstanceFollowRedirects(false);

                        connection.connect();
                        // This is null when the response has no Location header, and any exception
                        // also ends in null through the return below.
                        return connection.getHeaderField("Location");
                    } catch (Exception e) {
                    } finally {
                        if (connection != null) {
                            // The disconnect runs on both the success and the failure path.
                            connection.disconnect();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String location) {
                    // onPause may already have dismissed and cleared the shared dialog, hence the
                    // check.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;

                    // Without a target the link cannot be opened; the error dialog chosen depends
                    // on whether the caller wanted the screen closed.
                    if (location == null) {
                        if (finish) {
                            DialogFactory.createDialog(activity, 7);
                        } else {
                            DialogFactory.createDialog(activity, 6);
                        }
                        return;
                    }

                    openExternalUrl(location, finish);
                }
            }.execute((Void) null);
        }

        return true;
    }

    /**
     * Entry point for subclasses that keeps the screen open after the URL is handed to another
     * app.
     */
    protected void openUrl() {
        loadUrlAndOpen(false);
    }

    /**
     * Entry point for subclasses that closes the screen once another app has accepted the URL.
     */
    protected void openUrlAndFinish() {
        loadUrlAndOpen(true);
    }

    /**
     * Tries the current URL first. When it is null, this syncs messages in the background, rereads
     * this message's URL from the content provider and tries again.
     */
    private void loadUrlAndOpen(final boolean finish) {
        if (openCurrentUrl(finish)) {
            return;
        }

        final PopinfoActivity activity = this;

        dialog = DialogFactory.createDialog(this, 4);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Any non-null result from the sync counts as success.
                return PopinfoUtils.syncMessages(activity) != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;

                if (result) {
                    // 成功した場合は再度DBからURLを取得する
                    final String where = "_id = " + String.valueOf(messageId);
                    ContentResolver resolver = getContentResolver();
                    Cursor cursor = resolver.query(Popinfo.MessageColumns.getContentUri(activity), null, where, null, null);
                    // When no row matches, url keeps its null value and the empty-URL branch below
                    // is taken.
                    if (cursor.moveToFirst()) {
                        url = cursor.getString(cursor.getColumnIndex("url"));
                    }
                    cursor.close();

                    // TextUtils.isEmpty covers both null and an empty string, so a message without
                    // a link never loops back into another sync.
                    if (!TextUtils.isEmpty(url)) {
                        openCurrentUrl(finish);
                    } else {
                        if (finish) {
                            activity.finish();
                        } else {
                            // The message has no link, so the link button is disabled instead.
                            final View link = findViewById(PopinfoUtils.getResourceId(activity, "open_url", "id"));
                            if (link != null) {
                                link.setEnabled(false);
                            }
                        }
                    }
                } else {
                    // The sync failed; the error dialog depends on whether the caller wanted the
                    // screen closed.
                    if (finish) {
                        DialogFactory.createDialog(activity, 7);
                    } else {
                        DialogFactory.createDialog(activity, 6);
                    }
                }
            }
        }.execute((Void) null);
    }

    /**
     * A callback that returns true takes over the URL. Nothing else happens then, and the screen
     * stays open even when finish is true.
     */
    private void openExternalUrl(final String url, final boolean finish) {
        if (CallbackDispatcher.handleUrlButtonClick(this, url)) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
            // The screen closes only after another app has accepted the intent.
            if (finish) {
                finish();
            }
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, an error alert names it, and its OK button still
            // closes the screen if finish was requested.
            final String message = PopinfoUtils.getFormattedString(this,
                    "popinfo_message_error_open_url", new Object[]{url});
            new AlertDialog.Builder(this).
                setTitle(PopinfoUtils.getResourceId(this, "popinfo_error", "string")).
                setMessage(message).
                setIcon(android.R.drawable.ic_dialog_alert).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (finish) {
                            finish();
                        }
                    }
                }).
                show();
        }
    }
    
}
