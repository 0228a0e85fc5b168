package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.trigger.LocationChecker;
import jp.quavalor.popinfo.sdk.data.PopinfoCategoryData;

import org.json.JSONArray;

/**
 * ユーザーコールバックのユーティリティ.
 */
public final class CallbackDispatcher {
    //--------------------------------------------------------------------------------
    // 非公開のフィールド
    //--------------------------------------------------------------------------------

    /** ユーザーコールバック */
    private static PopinfoBaseCallback callback;

    //--------------------------------------------------------------------------------
    // 公開のメソッド
    //--------------------------------------------------------------------------------

    /**
     * コールバックインスタンスを提供する.
     * @param context コンテキスト
     * @return コールバックインスタンス
     */
    private static PopinfoBaseCallback getCallback(Context context) {
        // The callback is created on first use and cached in a static field for the process. After
        // that, the manifest is not read again.
        if (null == callback) {
            // The class name comes from the POPINFO_CALLBACK_CLASS meta-data. A null result means
            // none is configured.
            String callbackClassName =
                    PopinfoUtils.findClassName(context, ManifestConfig.getMetaString(context, "POPINFO_CALLBACK_CLASS"));
            if (null != callbackClassName) {
                try {
                    Class<?> callbackClass = Class.forName(callbackClassName);
                    // Needs a public no-argument constructor. Any exception here, such as an
                    // unknown class or no such constructor, is logged and the default callback is
                    // used.
                    Object callbackInstance = callbackClass.newInstance();
                    // A class that does not extend PopinfoBaseCallback is logged and not used.
                    if (callbackInstance instanceof PopinfoBaseCallback) {
                        callback = (PopinfoBaseCallback) callbackInstance;
                    } else {
                        Log.e("popinfo", "Specified callback class does not extend PopinfoBaseCallback");
                    }
                }
                catch (Exception e) {
                    Log.e("popinfo", "Failed to create callback class " + callbackClassName, e);
                }
            }
            // Falls back to the base implementation, so getCallback never returns null.
            if (null == callback) {
                callback = new PopinfoBaseCallback();
            }
        }
        return callback;
    }

    /**
     * 初期化開始を通知.
     * @param context コンテキスト
     */
    static void notifyInitializationStarted(Context context) {
        getCallback(context).onInitializationStarted(context);
    }

    /**
     * オプトイン開始前を通知.
     * @param context コンテキスト
     */
    static void notifyOptInStarted(Context context) {
        getCallback(context).onOptInStarted(context);
    }

    /**
     * 初期化終了後を通知.
     * @param context コンテキスト
     */
    static void notifyInitializationEnded(Context context) {
        // Reads the stored settings at call time, so the callback sees the values just written by
        // the consent dialogs.
        boolean enabled = PreferenceStore.readBoolean(context, "popinfo_enabled");
        boolean needsLocationPermission = LocationChecker.isAnyProviderAllowed(context);
        getCallback(context).onInitializationEnded(context, enabled, needsLocationPermission);
    }

    /**
     * オプトイン終了後を通知.
     * @param context コンテキスト
     */
    static void notifyOptInEnded(Context context) {
        // Both flags are read fresh from preferences on each call, not passed in by the caller.
        boolean pushEnabled = PreferenceStore.readBoolean(context, "popinfo_enabled");
        boolean locationEnabled = PreferenceStore.readBoolean(context, "popinfo_location_enabled");
        getCallback(context).onOptInEnded(context, pushEnabled, locationEnabled);
    }

    /**
     * ユーザー登録完了通知.
     * @param context コンテキスト
     * @param userId ユーザーID
     */
    static void notifyUserRegistered(Context context, String userId) {
        getCallback(context).onUserRegistered(context, userId);
    }

    /**
     * トークン登録完了通知.
     * @param context コンテキスト
     * @param token トークン
     */
    static void notifyTokenRegistered(Context context, String token) {
        getCallback(context).onTokenRegistered(context, token);
    }

    /**
     * Popinfo ID通知.
     * @param context コンテキスト
     * @param popinfoId Popinfo ID
     */
    static void notifyPopinfoIdReceived(Context context, String popinfoId) {
        getCallback(context).onGotPopinfoId(context, popinfoId);
    }

    /**
     * 設定変更を通知.
     * @param context コンテキスト
     * @param name 名前
     * @param value 値
     */
    static void notifyPreferenceChanged(Context context, String name, Object value) {
        getCallback(context).onPreferenceChanged(context, name, value);
    }

    /**
     * 一覧画面起動を通知.
     * @param context コンテキスト
     * @param intent インテント
     * @return コールバックの結果
     */
    static boolean notifyStartPopinfoList(Context context, Intent intent) {
        return getCallback(context).onStartPopinfoListActivity(context, intent);
    }

    /**
     * メッセージ画面起動を通知.
     * @param context コンテキスト
     * @param intent インテント
     * @return コールバックの結果
     */
    static boolean notifyStartMessageView(Context context, Intent intent) {
        return getCallback(context).onStartPopinfoMessageViewActivity(context, intent);
    }

    /**
     * メッセージ画面表示を通知.
     * @param activity アクティビティ
     * @param intent インテント
     */
    public static void notifyMessageViewAppeared(Activity activity, Intent intent) {
        // The Activity is passed on as the Context, so getCallback behaves the same here.
        getCallback(activity).onMessageViewAppeared(activity, intent);
    }

    /**
     * セグメント画面表示を通知.
     * @param activity アクティビティ
     * @param intent インテント
     */
    static void notifySegmentViewAppearing(Activity activity, Intent intent) {
        getCallback(activity).onSegmentViewAppearing(activity, intent);
    }

    /**
     * セグメント画面のURL変更を通知.
     * @param activity アクティビティ
     * @param webView ビューリソース
     * @param url URL
     * @return コールバックの結果
     */
    static boolean notifySegmentViewUrlChanging(Activity activity, WebView webView, String url) {
        // The boolean result is passed through unchanged to the segment screen's URL handling.
        return getCallback(activity).onSegmentViewUrlChanging(activity, webView, url);
    }

    /**
     * 一覧項目クリックを通知.
     * @param context コンテキスト
     * @param category カテゴリ
     */
    static void notifyListButtonClicked(Context context, PopinfoCategoryData category) {
        getCallback(context).onListButtonClicked(context, category);
    }

    /**
     * 情報更新後アクティビティを取得.
     * @param context コンテキスト
     * @return クラス
     */
    static Class<?> getUpdateMessageActivity(Context context) {
        // C2dmHandler uses this class as the target activity of the notification tap.
        return getCallback(context).updateMessageActivity(context);
    }

    /**
     * 取得レスポンス受信を通知.
     * @param context コンテキスト
     * @param notifyList 全メッセージ
     */
    static void notifyInfoResponseReceived(Context context, JSONArray notifyList) {
        getCallback(context).onReceivedGetInfoResponse(context, notifyList);
    }

    /**
     * Pushメッセージ受信を通知.
     * @param context コンテキスト
     * @param pushMessage Pushメッセージ
     */
    static void notifyPushMessageReceived(Context context, Intent pushMessage) {
        getCallback(context).onReceivedPushMessage(context, pushMessage);
    }

    /**
     * 表示を通知.
     * @param context コンテキスト
     */
    static void notifyViewAppeared(Context context) {
        getCallback(context).onViewAppeared(context);
    }

    /**
     * 非表示を通知.
     * @param context コンテキスト
     */
    static void notifyViewDisappeared(Context context) {
        getCallback(context).onViewDisappeared(context);
    }

    /**
     * Webリンクボタンのクリックを通知.
     * @param context コンテキスト
     * @param url URL
     * @return コールバックの結果
     */
    static boolean handleUrlButtonClick(Context context, String url) {
        return getCallback(context).onUrlButtonClicked(context, url);
    }

    /**
     * ポップアップ表示を通知.
     * @param context  コンテキスト
     * @param message メッセージ
     * @return ポップアップを表示する場合に true
     */
    static boolean notifyPopupViewAppeared(Context context, String message) {
        // The return value decides whether handleC2dmMessage starts the popup activity.
        return getCallback(context).onPopupViewAppeared(context, message);
    }

    /**
     * 通知の組み立てを依頼.
     * @param context コンテキスト
     * @param id メッセージID
     * @param message メッセージ本文
     * @param iconUrl アイコンのURL
     * @param action 通知タップ時のアクション
     * @return コールバックが組み立てた通知。null なら SDK が組み立てる
     */
    static Notification notifyNotificationAppeared(Context context, String id, String message,
            String iconUrl, PendingIntent action) {
        // The icon is passed only when it is stored or can be downloaded now.
        Bitmap icon = null;
        if (!TextUtils.isEmpty(iconUrl) && PopinfoUtils.downloadIcon(context, iconUrl)) {
            icon = BitmapFactory.decodeFile(context.getFileStreamPath(PopinfoUtils.toFileName(iconUrl)).getPath());
        }
        return getCallback(context).onNotificaitonAppeared(context, id, message, icon, action);
    }

    /**
     * 通知・ウィジェットのタップを通知.
     * @param context コンテキスト
     * @param activityIntent SDK が開く画面のインテント("id" と "src" を持つ)
     * @return SDK が画面を開く場合に true
     */
    static boolean notifyInfoTapAction(Context context, Intent activityIntent) {
        String id = activityIntent.getStringExtra("id");
        String src = activityIntent.getStringExtra("src");
        // Without both extras the callback is not asked and the SDK opens its screen. The src
        // loses its underscore, so "_notification" reaches the callback as "notification".
        if (id == null || src == null) {
            return true;
        }
        return getCallback(context).onInfoTapAction(context, Long.parseLong(id), src.replace("_", ""), activityIntent);
    }

    /**
     * イベント送信の準備を通知.
     * @param context コンテキスト
     * @return 送るイベントすべての値に添える "key=value&..."（ない場合は空）
     */
    public static String notifyPrepareSendingEvents(Context context) {
        return EventTracking.buildQueryString(getCallback(context).onPrepareSendingEvents(context));
    }

    /**
     * イベント契機アクションの配信確認の失敗を通知.
     * @param context コンテキスト
     * @param eventName 契機となったイベント名
     * @param eventDatas 確認した配信条件のイベント名
     * @param retryCount 失敗した回数
     * @return 再試行する場合に true
     */
    public static boolean notifyEventActionError(Context context, String eventName, List eventDatas, int retryCount) {
        return getCallback(context).onEventActionError(context, eventName, eventDatas, retryCount);
    }

    /**
     * アプリ内メッセージ表示を通知.
     * @param context コンテキスト
     * @param event 契機となったイベント名
     * @param category 合った配信条件のイベント名
     * @param inappMessage アプリ内メッセージ
     * @return 表示する場合に true
     */
    public static boolean notifyInappMessageAppeared(Context context, String event, String category,
            PopinfoInappMessage inappMessage) {
        return getCallback(context).onInappMessageAppeared(context, event, category, inappMessage);
    }
}
