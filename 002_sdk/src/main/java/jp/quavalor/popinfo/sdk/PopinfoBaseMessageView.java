package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import jp.quavalor.popinfo.sdk.data.PopinfoListData;

/**
 * Message detail screen that loads the message row for the id in the intent.
 */
public class PopinfoBaseMessageView extends PopinfoActivity {
    private String category2 = null;
    private Boolean categoryAll = null;

    private Activity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // First creation only: read the category extras, clear notifications and close any open
        // popup. After recreation the values come from saved state and these steps are not
        // repeated.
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
            // Restricts the broadcast to this app's own receivers.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            category2 = savedInstanceState.getString("category");
            categoryAll = savedInstanceState.getBoolean("category_all", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("category", category2);
        // Unboxes categoryAll, which both branches of onCreate set before this can run.
        outState.putBoolean("category_all", categoryAll);
    }

    /**
     * Tries the local database first. If messages were already received once, a missing id shows
     * dialog 8 without a network call; otherwise it syncs and retries.
     */
    protected void initialize() {
        if (loadMessage()) {
            return;
        }

        if (PreferenceStore.readBoolean(this, "popinfo_messages_received")) {
            if (Popinfo.isDebugEnabled(this)) {
                Log.e("popinfo", "Message not found with id: " + getMessageId());
            }
            DialogFactory.createDialog(this, 8);
            return;
        }

        setDialog(DialogFactory.createDialog(this, 4));

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return PopinfoUtils.syncMessages(PopinfoBaseMessageView.this) != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissDialog();

                if (result) {
                    if (!loadMessage()) {
                        if (Popinfo.isDebugEnabled(activity)) {
                            Log.e("popinfo", "Message not found with id: " + getMessageId());
                        }
                        DialogFactory.createDialog(activity, 8);
                    }

                    // Runs again so the link and show buttons reflect the URL and id loaded after
                    // syncing.
                    attachEvents();
                } else {
                    DialogFactory.createDialog(PopinfoBaseMessageView.this, 7);
                }
            }
        }.execute((Void) null);
    }

    /**
     * Returns true when a row with this id exists. It copies the fields into the intent extras for
     * callbacks and subclasses, marks the message read, then calls onInitialized. The cursor is
     * closed on both paths.
     */
    final boolean loadMessage() {
        final String where = "_id = " + String.valueOf(getMessageId());
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(Popinfo.MessageColumns.getContentUri(this), null, where, null, null);

        if (cursor.moveToFirst()) {
            PopinfoListData message = new PopinfoListData();

            Intent intent = getIntent();
            message.id = String.valueOf(getMessageId());
            message.icon = cursor.getString(cursor.getColumnIndex("icon"));
            message.shop = cursor.getString(cursor.getColumnIndex("shop"));
            message.title = cursor.getString(cursor.getColumnIndex("title"));
            message.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
            message.content = cursor.getString(cursor.getColumnIndex("content"));
            message.url = cursor.getString(cursor.getColumnIndex("url"));
            message.category = cursor.getString(cursor.getColumnIndex("category"));
            message.sentTime = cursor.getLong(cursor.getColumnIndex("sent"));

            intent.putExtra("icon", message.icon);
            intent.putExtra("shop", message.shop);
            intent.putExtra("title", message.title);
            intent.putExtra("content-type", message.contentType);
            intent.putExtra("content", message.content);
            // Goes through setUrl so the inherited link button opens this message's URL.
            setUrl(message.url);
            intent.putExtra("url", getUrl());
            intent.putExtra("time", message.sentTime);
            intent.putExtra("category", message.category);

            setCategory(message.category);
            CallbackDispatcher.notifyMessageViewAppeared(this, intent);
            PopinfoMessageProvider.updateReadFlag(this, message.id, 1);
            onInitialized(message);

            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    protected void onInitialized(PopinfoListData message) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracking.recordEvent(this, "_S.detail.appear",
                                   EventTracking.encodePair("id", String.valueOf(getMessageId())));
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracking.recordEvent(this, "_S.detail.disappear",
                                   EventTracking.encodePair("id", String.valueOf(getMessageId())));
    }
}
