/*
 * Handles in-app messages triggered by events. sendCheckCondition wraps an event name in a
 * CHECK_CONDITION intent. When onCheckCondition receives that intent, it checks that display is
 * allowed, selects stored conditions whose event text contains the trigger and that are active, in
 * period and under their caps, asks the server through MatchRequest which one to use, and shows
 * the returned message. updateConditions refreshes the conditions from the server and clears the
 * daily counters once per epoch day, which it tracks as a day number in preferences. Showing a
 * message raises both counters, queues an appear event and starts the in-app view activity.
 */
package jp.quavalor.popinfo.sdk.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.quavalor.popinfo.sdk.CallbackDispatcher;
import jp.quavalor.popinfo.sdk.PopinfoLifecycleCallbacks;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.manager.InAppManager;
import jp.quavalor.popinfo.sdk.net.ConditionUpdateRequest;
import jp.quavalor.popinfo.sdk.net.MatchRequest;

import org.json.JSONException;

/**
 * イベント契機アクションの処理です.<br>
 * POPinfoイベント計測タグで任意のイベントを送信した際に、このクラスがトリガーとなります.<br>
 */
@Instrumented
public abstract class EventAction {
    /**
     * イベント計測タグで送信したイベントが契機となるアクションを、指定の条件で確認するためのアクションを発行します.<br>
     *
     * @param context Context
     * @param trigger 配信を試行する契機となる任意のイベント名
     */
    public static void sendCheckCondition(Context context, String trigger) {
        // 契機となるイベントが発生したことをPopinfoに通知して、
        // インアプメッセージの配信条件を満たすか確認する
        Intent intent = new Intent();
        // The action and the "event_trigger" key must match what onCheckCondition reads back from
        // the intent.
        intent.setAction("jp.quavalor.popinfo.sdk.action.CHECK_CONDITION");
        intent.putExtra("event_trigger", trigger);
        PopinfoUtils.startPopinfoFromIntent(context, intent);
    }

    /**
     * 配信条件IDに一致し、現在配信可能な配信条件を取得します.
     *
     * @param context Context
     * @param conditionId 配信条件ID
     * @return 配信条件Row
     */
    private static ConditionRow findActiveCondition(Context context, String conditionId) {
        Cursor cursor = null;
        ConditionRow result = null;
        try {
            // The current time in milliseconds is bound to the BETWEEN, so a period counts only
            // when start_time <= now <= end_time, with both ends inclusive.
            String[] args = { conditionId, String.valueOf(System.currentTimeMillis()) };
            SQLiteDatabase db = ConditionDatabaseHelper.openReadableDatabase(context);
            // Keeps rows where each cap is -1 (unlimited) or not yet reached; for example,
            // total_count 2 with max_total_count 3 passes, but 3 of 3 is dropped.
            cursor= (db != null) ? db.rawQuery("SELECT * FROM condition_period LEFT JOIN condition USING (condition_id) LEFT JOIN condition_count USING (condition_id) WHERE (total_count < max_total_count OR max_total_count = -1) AND (total_count_per_day < max_total_count_per_day OR max_total_count_per_day = -1) AND is_active = 1 AND condition_id = ? AND ? BETWEEN start_time AND end_time ", args)
                    : SQLiteInstrumentation.rawQuery(db, "SELECT * FROM condition_period LEFT JOIN condition USING (condition_id) LEFT JOIN condition_count USING (condition_id) WHERE (total_count < max_total_count OR max_total_count = -1) AND (total_count_per_day < max_total_count_per_day OR max_total_count_per_day = -1) AND is_active = 1 AND condition_id = ? AND ? BETWEEN start_time AND end_time ", args);
            // Only the first row is read, which is enough to know the condition can still deliver
            // now.
            if (cursor != null && cursor.moveToFirst())
                result = new ConditionRow(cursor);
        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // Returns null when no row matched or when a SQLiteException was logged.
        return result;
    }

    /**
     * 契機イベントが一致するデータベースの配信条件列を取得します.
     *
     * @param context Context
     * @param triggerEvent 契機イベント
     * @return 配信条件
     */
    private static List queryConditionsByEvent(Context context, String triggerEvent) {
        List result = new ArrayList();
        Cursor cursor = null;
        try {
            // The trigger is wrapped in double quotes and % wildcards, so event_name must contain
            // the quoted name; a trigger open matches text containing "open" but not text holding
            // only "opened". SQLite LIKE ignores ASCII case here.
            String[] args = { "%\"" + triggerEvent + "\"%", String.valueOf(System.currentTimeMillis()) };
            SQLiteDatabase db = ConditionDatabaseHelper.openReadableDatabase(context);
            cursor = (db != null) ? db.rawQuery("SELECT * FROM condition_period LEFT JOIN condition USING (condition_id) LEFT JOIN condition_count USING (condition_id) WHERE (total_count < max_total_count OR max_total_count = -1) AND (total_count_per_day < max_total_count_per_day OR max_total_count_per_day = -1) AND is_active = 1 AND event_name LIKE ? AND ? BETWEEN start_time AND end_time ", args)
                    : SQLiteInstrumentation.rawQuery(db, "SELECT * FROM condition_period LEFT JOIN condition USING (condition_id) LEFT JOIN condition_count USING (condition_id) WHERE (total_count < max_total_count OR max_total_count = -1) AND (total_count_per_day < max_total_count_per_day OR max_total_count_per_day = -1) AND is_active = 1 AND event_name LIKE ? AND ? BETWEEN start_time AND end_time ", args);
            if (cursor != null) {
                // Adds one ConditionRow per joined row, so a condition with several current
                // periods appears more than once.
                while (cursor.moveToNext())
                    result.add(new ConditionRow(cursor));
            }
        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // On no match or on a SQL error this is an empty list, never null, which onCheckCondition
        // relies on when it calls isEmpty.
        return result;
    }

    /**
     * インアプメッセージ表示回数をインクリメントします.
     *
     * @param context Context
     * @param conditionId 配信条件ID
     */
    public static void incrementCounts(Context context, String conditionId) {
        try {
            // Both counters rise by one in a single statement, and a condition with no
            // condition_count row is left unchanged.
            String[] args = { conditionId };
            SQLiteDatabase db = ConditionDatabaseHelper.openWritableDatabase(context);
            if (db == null)
                db.execSQL("UPDATE condition_count SET total_count = total_count + 1, total_count_per_day = total_count_per_day + 1 WHERE condition_id = ?", args);
            else
                SQLiteInstrumentation.execSQL(db, "UPDATE condition_count SET total_count = total_count + 1, total_count_per_day = total_count_per_day + 1 WHERE condition_id = ?", args);
        } catch (SQLiteException e) {
            PLog.e(e);
        }
    }

    /**
     * その日にメッセージを表示した数をリセットします.
     *
     * @param context Context
     */
    private static void resetDailyCounts(Context context) {
        try {
            SQLiteDatabase db = ConditionDatabaseHelper.openWritableDatabase(context);
            // Only the daily counter is cleared, and for every condition; total_count keeps
            // growing across days.
            if (db == null)
                db.execSQL("UPDATE condition_count SET total_count_per_day = 0");
            else
                SQLiteInstrumentation.execSQL(db, "UPDATE condition_count SET total_count_per_day = 0");
        } catch (SQLiteException e) {
            PLog.e(e);
        }
    }

    /**
     * データベースの配信条件を最新にします.
     *
     * @param context Context
     */
    public static void updateConditions(Context context) {
        PLog.d("<EventAction> onUpdateCondition()");

        // API経由で取得・保存
        try {
            // An IOException from the server fetch is only logged, so the daily reset check below
            // still runs when the network fails.
            new ConditionUpdateRequest(context).send();
        } catch (IOException e) {
            PLog.e(e);
        }

        // 最終リセット日（エポックからの日数）
        long oldTimeDay = PreferenceStore.readLong(context, "popinfo_last_event_action_reset");
        // Integer division gives whole days since the epoch in UTC; for example, 129,600,000 ms
        // (1.5 days) becomes day 1.
        long nowTimeDay = System.currentTimeMillis() / 1000 / 60 / 60 / 24;

        // Any change of day number triggers the reset. The else branch covers a stored day that is
        // ahead of now, such as after the clock moved back, and rewrites it to today. Equal days
        // do nothing, so the reset happens at most once per day number.
        if (oldTimeDay < nowTimeDay) {
            // 日別カウントデータのクリア（日毎に1回だけ）
            PLog.d("<EventAction> clearTotalCountPerDay : " + oldTimeDay + "<" + nowTimeDay);
            resetDailyCounts(context);
            PreferenceStore.writeLong(context, "popinfo_last_event_action_reset", nowTimeDay);
        } else if (oldTimeDay > nowTimeDay) {
            // 保存日が現在より先の場合もクリアして保存し直す
            PLog.d("<EventAction> onUpdateCondition greater than old ? : " + oldTimeDay + ">" + nowTimeDay);
            resetDailyCounts(context);
            PreferenceStore.writeLong(context, "popinfo_last_event_action_reset", nowTimeDay);
        }
    }

    /**
     * インアプメッセージ表示可能判定
     *
     * @param context Context
     * @return true:配信可能
     */
    private static boolean canShowInAppMessage(Context context) {
        // All three flags start false, so a missing lifecycle instance leaves availableInApp false
        // and the method returns false.
        boolean isEnabled = false;
        boolean availableInApp = false;
        boolean deviceValid = false;

        // インアプ表示が有効かどうか
        isEnabled = InAppManager.isInAppEnabled(context);

        // インアプ配信許可が取れるかどうか
        // 操作Viewがインアプかどうか
        PopinfoLifecycleCallbacks state = PopinfoLifecycleCallbacks.getInstance();
        if (state != null) {
            // Becomes true when the tracked in-app view class equals the configured message view
            // class, and a true value blocks display in the return below.
            deviceValid = (state.getInAppViewClass() != null && state.getInAppViewClass().equals(
                    PopinfoUtils.getStringResource(context, "popinfo_class_inappmessageview")));
            availableInApp = state.isInAppMessageAvailable();
        }

        // 表示が有効で配信許可があり、インアプ表示中でない場合のみ表示可能
        return isEnabled && availableInApp && !deviceValid;
    }

    /**
     * 配信条件の更新を要求します.
     *
     * @param context Context
     */
    public static void requestConditionUpdate(Context context) {
        // Does no work itself; it only starts the Popinfo service with the UPDATE_CONDITION
        // action.
        PopinfoUtils.startPopinfoService(context, "jp.quavalor.popinfo.sdk.action.UPDATE_CONDITION");
    }

    /**
     * マッチング処理の結果ログを表示します.<br>
     * どういう契機で、合致した結果どの配信条件で、<br>
     * どの程度の回数でインアプメッセージが表示されたかを表示します.<br>
     *
     * @param context Context
     * @param trigger 契機となったイベント名
     * @param matched マッチングした結果（なければnull）
     */
    private static void logMatchResult(Context context, String trigger, ConditionRow matched) {
        // Returns at once unless event-action debugging is on, so the text below is built only in
        // that mode.
        if (!PLog.isDebugEventAction(context)) return;

        StringBuilder sb = new StringBuilder();
        int triggerLength = trigger.length();
        // Triggers longer than 20 characters are cut; a 25-character trigger shows its first 20
        // followed by "...".
        if (triggerLength > 20) {
            sb.append("<").append(trigger.substring(0, 20)).append("...> ");
        } else {
            sb.append("<").append(trigger).append("> ");
        }

        // Produces "matched. (total/max)(daily/maxDaily)", where a cap of -1 prints as "-", for
        // example "(2/-)(1/3)". The counts are those read before this display increments them.
        if (matched != null) {
            sb.append("matched. (")
                    .append(matched.totalCount).append("/").append(matched.maxTotalCount == -1 ? "-" : matched.maxTotalCount)
                    .append(")(")
                    .append(matched.totalCountPerDay).append("/").append(matched.maxTotalCountPerDay == -1 ? "-" : matched.maxTotalCountPerDay)
                    .append(")");
        } else {
            sb.append("no matched.");
        }
        PLog.eventActionToast(context, sb.toString());
    }

    /**
     * 配信条件が有効な場合にインアプメッセージを表示します.<br>
     * <br>
     * カウントテーブルを更新し、インアプビューを開きます.<br>
     *
     * @param context Context
     * @param message インアプメッセージ
     * @return true:表示した
     */
    public static boolean showMessageIfActive(Context context, PopinfoInappMessage message) {
        // 該当する配信条件が無ければ何もしない
        ConditionRow cre = findActiveCondition(context, message.conditionId);
        // Only confirms that the message's condition is still active, in period and under its
        // caps; the message content is used as the caller passed it.
        if (cre == null) return false;

        // インアプビューを開く
        showInAppMessage(context, message);
        return true;
    }

    /**
     * マッチングリクエストを送信します.
     *
     * @param context Context
     * @param trigger 契機となったイベント名
     * @param conditionIds 配信条件IDの一覧
     * @param conditionList 配信条件のイベント名の一覧
     * @return マッチング結果（なければnull）
     */
    private static MatchResult requestMatchedCondition(Context context, String trigger, long[] conditionIds, List conditionList) {
        PLog.d("<EventAction> matchedCondition()");

        // リクエストのJSONを作成
        MatchRequest req;
        try {
            req = new MatchRequest(context, conditionIds);
        } catch (JSONException e) {
            PLog.e(e);
            return null;
        }

        // リトライ回数
        String strMax = PopinfoUtils.getStringResource(context, "popinfo_eventaction_max_retry");
        // Defaults to 5 attempts. The resource is used only when it parses to a value from 0 to
        // 10, so "12" falls back to 5; an unparsable value throws before assignment and keeps 5.
        int matchMax = 5;
        if (strMax != null) {
            try {
                matchMax = Integer.valueOf(strMax);
                if (matchMax < 0 || matchMax > 10) {
                    matchMax = 5;
                }
            } catch (NumberFormatException e) {
                PLog.e(e);
            }
        }

        // API実行（指定回数、結果が得られれば中断）
        MatchResult result = null;
        int matchCnt = 0;
        // A non-null result ends the loop. Otherwise the failure count goes up and is passed to
        // notifyEventActionError: true means sleep 3 s and try again, false stops at once.
        for (int i = 0; i < matchMax; i++) {
            try {
                result = (MatchResult) req.execute();
                if (result != null) break;

            } catch (IOException e) {
                PLog.e(e);
            }

            if (CallbackDispatcher.notifyEventActionError(context,
                    trigger, conditionList, ++matchCnt)) {
                try {
                    Thread.sleep(1000 * 3);
                } catch (InterruptedException e) {
                    PLog.e(e);
                }
            } else {
                break;
            }
        }
        // matchCnt reaches matchMax only when every attempt failed and the callback asked to retry
        // each time.
        if (matchCnt >= matchMax) PLog.e("<EventAction> matched error. count max.");
        return result;
    }

    /**
     * イベント契機アクション
     *
     * @param context Context
     * @param intent  Intent
     */
    public static void onCheckCondition(Context context, Intent intent) {

        String trigger = intent.getStringExtra("event_trigger");
        PLog.d("<EventAction> onCheckCondition. trigger=" + trigger);

        // 表示可否による抜け
        if (!canShowInAppMessage(context)) return;

        // 契機イベントに一致する配信可能な配信条件をすべて取得
        List conditions = queryConditionsByEvent(context, trigger);
        // With no local candidate, no network request is made; only the no-match log runs.
        if (conditions.isEmpty()) {
            logMatchResult(context, trigger, null);
            return;
        }

        // 配信条件IDとイベント名の一覧を作成
        long[] conditionIds = new long[conditions.size()];
        List conditionList = new ArrayList();
        for (int i = 0; i < conditions.size(); i++) {
            conditionIds[i] = ((ConditionRow) (conditions.get(i))).conditionId;
            conditionList.add(((ConditionRow) (conditions.get(i))).eventName);
        }

        // マッチング実行
        MatchResult matched = requestMatchedCondition(context, trigger, conditionIds, conditionList);
        // A null result (every attempt failed or was stopped) and a status of "ignore" are both
        // treated as no match.
        if (matched != null && !matched.status.equals("ignore")) {

            // Stays "" when the returned ID is not among the local candidates; the message is
            // still built and passed on.
            String eventName = "";
            Iterator iter = conditions.iterator();
            while (iter.hasNext()) {
                ConditionRow row = (ConditionRow) iter.next();
                // The comparison is done as strings because the server's conditionId is text while
                // the row holds a number.
                if (matched.conditionId.equals(String.valueOf(row.conditionId))) {
                    eventName = row.eventName;
                    logMatchResult(context, trigger, row);
                    break;
                }
            }

            // インアプメッセージの作成
            PopinfoInappMessage inappMessage = new PopinfoInappMessage();
            inappMessage.messageId = matched.messageId;
            inappMessage.conditionId = matched.conditionId;
            inappMessage.deliveryId = matched.deliveryId;
            inappMessage.htmlString = matched.htmlString;

            // The app callback can veto the message, and returning here skips both the counter
            // increment and the view.
            if (!CallbackDispatcher.notifyInappMessageAppeared(context, trigger, eventName, inappMessage)) {
                return;
            }

            // インアプメッセージを表示
            showInAppMessage(context, inappMessage);
        } else {
            logMatchResult(context, trigger, null);
        }
    }

    /**
     * インアプメッセージを表示します.
     *
     * @param context Context
     * @param inappMessage PopinfoInappMessageクラス
     */
    private static void showInAppMessage(Context context, PopinfoInappMessage inappMessage) {

        // 表示カウントをインクリメント
        incrementCounts(context, inappMessage.conditionId);

        // 表示ログの送信
        ArrayList itemsInapp = new ArrayList();
        // The appear event carries the condition, message and delivery IDs as a query string, and
        // it is queued after the counters were raised above.
        itemsInapp.add(new PopinfoEventItem("condition_id", inappMessage.conditionId));
        itemsInapp.add(new PopinfoEventItem("message_id", inappMessage.messageId));
        itemsInapp.add(new PopinfoEventItem("delivery_id", inappMessage.deliveryId));
        EventTracking.addEventTracking(context, "_inapp.appear", EventTracking.buildQueryString(itemsInapp));

        // インアプビュー呼び出し
        Intent intent2 = new Intent();

        // Uses the same string resource that canShowInAppMessage compares against to detect a
        // message view already in use.
        intent2.setClassName(context, PopinfoUtils.getStringResource(context, "popinfo_class_inappmessageview"));
        intent2.putExtra("condition_id", inappMessage.conditionId);
        intent2.putExtra("message_id", inappMessage.messageId);
        intent2.putExtra("delivery_id", inappMessage.deliveryId);
        intent2.putExtra("inapp_html", inappMessage.htmlString);
        // A context that is not an Activity, such as a service, must add NEW_TASK to start an
        // activity; from an Activity, the view joins the current task.
        if (!(context instanceof Activity)) {
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent2);
    }
}
