/*
 * Default implementations of the SDK's callback events. Each method does nothing or returns the
 * value the SDK uses when the app does not override it, and boolean returns tell the SDK whether
 * to continue with its own behaviour. onUrlButtonClicked returns false so that the base activity
 * opens the URL itself. Three methods have real defaults: onSegmentViewUrlChanging decides how a
 * segment web view follows links, onListButtonClicked opens the message list, and
 * updateMessageActivity names the detail screen that the body button opens.
 */
package jp.quavalor.popinfo.sdk.callback;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import jp.quavalor.popinfo.sdk.PopinfoList;
import jp.quavalor.popinfo.sdk.PopinfoMessageView;
import java.util.List;

import jp.quavalor.popinfo.sdk.data.PopinfoCategoryData;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;

import org.json.JSONArray;

public class PopinfoBaseCallback {

    public void onInitializationStarted(Context context) {

    }

    public void onOptInStarted(Context context) {

    }

    public void onInitializationEnded(Context context, boolean success, boolean update) {

    }

    public void onOptInEnded(Context context, boolean success, boolean update) {

    }

    public void onPreferenceChanged(Context context, String name, Object value) {

    }

    public void onUserRegistered(Context context, String result) {

    }

    public void onTokenRegistered(Context context, String result) {

    }

    public void onGotPopinfoId(Context context, String id) {

    }

    public boolean onStartPopinfoListActivity(Context context, Intent intent) {
        return true;
    }

    public boolean onStartPopinfoMessageViewActivity(Context context, Intent intent) {
        return true;
    }

    public void onMessageViewAppeared(Activity context, Intent intent) {

    }

    public void onSegmentViewAppearing(Activity context, Intent intent) {

    }

    /**
     * For http and https, returning false lets the web view load the intent's own "url" extra,
     * while any other web address closes the screen and is consumed. Any other scheme is handed to
     * an external app and consumed, so the web view never loads it.
     */
    public boolean onSegmentViewUrlChanging(Activity context, WebView view, String url) {
        final Uri uri = Uri.parse(url);

        final String scheme = uri.getScheme();
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            final Activity activity = (Activity) context;
            final Intent intent = activity.getIntent();

            // TextUtils.equals handles null, so a missing extra counts as a different URL.
            if (!TextUtils.equals(url, intent.getStringExtra("url"))) {
                activity.finish();
                return true;
            }

            return false;
        }

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No app handles the scheme: the page stays as it is.
        }
        return true;
    }

    /**
     * Opens the list activity, reusing an existing one through CLEAR_TOP. The category extra is
     * added only when listCategory is non-null, and it carries infoCategory. The base activity
     * sets listCategory to null when all categories are to be shown, so that case opens the
     * unfiltered list.
     */
    public void onListButtonClicked(Context context, PopinfoCategoryData categoryData) {
        final Intent intent = new Intent(context, PopinfoList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (categoryData.listCategory != null) {
            intent.putExtra("category", categoryData.infoCategory);
        }
        context.startActivity(intent);
    }

    /**
     * The detail activity that the body button in the base activity starts with the message id.
     */
    public Class<?> updateMessageActivity(Context context) {
        return PopinfoMessageView.class;
    }

    /**
     * お知らせ情報のレスポンスを受け取った時のイベントです。
     * 
     * @param context
     *            コンテキスト
     * @param information
     *            お知らせ情報一覧
     */
    public void onReceivedGetInfoResponse(Context context, JSONArray information) {
    }

    /**
     * Push通知を受け取った時のイベントです。
     * 
     * @param context
     *            Push通知のコンテキスト
     * @param intent
     *            Push通知のIntent
     */
    public void onReceivedPushMessage(Context context, Intent intent) {
    }

    /**
     * ポップ一覧表示後のイベントです。
     * 
     * @param context
     *            コンテキスト
     */
    public void onViewAppeared(Context context) {
    }

    /**
     * ポップ一覧が閉じられた時のイベントです。
     * 
     * @param context
     *            コンテキスト
     */
    public void onViewDisappeared(Context context) {
    }

    /**
     * Returning true means the app has handled the URL, and the base activity then neither opens
     * it nor closes the screen.
     */
    public boolean onUrlButtonClicked(final Context context, final String url) {
        return false;
    }

    public boolean onPopupViewAppeared(final Context context, final String title) {
        return true;
    }

    /**
     * 通知センターに出す通知を組み立てる時のイベントです。
     * null を返すと、SDK が既定の通知を組み立てます。
     *
     * @param context
     *            コンテキスト
     * @param id
     *            メッセージID
     * @param message
     *            メッセージ本文
     * @param icon
     *            メッセージのアイコン（ない場合はnull）
     * @param action
     *            通知をタップした時のアクション
     * @return 表示する通知
     */
    public Notification onNotificaitonAppeared(final Context context, final String id, final String message,
            final Bitmap icon, final PendingIntent action) {
        return null;
    }

    /**
     * 通知やウィジェットがタップされた時のイベントです。
     * true を返すと、SDK が updateMessageActivity の画面を開きます。
     *
     * @param context
     *            コンテキスト
     * @param id
     *            メッセージID
     * @param src
     *            タップされた場所（"notification" または "widget"）
     * @param payload
     *            SDK が開く画面のIntent
     * @return SDK が画面を開く場合に true
     */
    public boolean onInfoTapAction(final Context context, final long id, final String src, final Intent payload) {
        return true;
    }

    /**
     * アプリ内メッセージを表示する前のイベントです（イベントが配信条件に合い、サーバーが配信を決めた時）。
     *
     * @param event
     *            契機となったイベント名
     * @param category
     *            合った配信条件のイベント名
     * @return 表示する場合に true
     */
    public boolean onInappMessageAppeared(final Context context, final String event, final String category,
            final PopinfoInappMessage inappMessage) {
        return true;
    }

    /**
     * イベントを送る前のイベントです。返した項目は、その回に送るイベントすべての値に添えられます。
     *
     * @return 添える項目（ない場合は null）
     */
    public List<PopinfoEventItem> onPrepareSendingEvents(final Context context) {
        return null;
    }

    /**
     * イベント契機アクションの配信確認（マッチング）に失敗した時のイベントです。
     *
     * @param eventName
     *            契機となったイベント名
     * @param eventDatas
     *            確認した配信条件のイベント名
     * @param retryCount
     *            失敗した回数
     * @return 3秒後に再試行する場合に true
     */
    public boolean onEventActionError(final Context context, final String eventName, final List eventDatas,
            final int retryCount) {
        return true;
    }

}
