/*
 * Queues analytics events in a local SQLite table and uploads them in batches. Callers validate
 * and encode key/value pairs through trackEventChecked and buildQueryString, then addEventTracking
 * appends device fields and stores the row with its epoch-millisecond time. When a send alarm or
 * EVENT_SEND intent arrives, onEventSendAlarm prunes stale rows and, while in-app handling is
 * running, sendTrackedEvents2 repeatedly builds a payload of the oldest rows, sends it and deletes
 * the sent ids. The "popinfo_sent_event_ids" preference carries ids that were sent but not yet
 * deleted from one run to the next, so they are removed before anything new is sent.
 */
package jp.quavalor.popinfo.sdk.event;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import jp.quavalor.popinfo.sdk.CallbackDispatcher;
import jp.quavalor.popinfo.sdk.EventDatabase;
import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.SdkException;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.manager.InAppManager;
import jp.quavalor.popinfo.sdk.net.EventSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public abstract class EventTracking {

    /**
     * Pairs the JSON body to upload with the comma-separated database ids of the rows it contains,
     * so the caller can delete exactly those rows after a successful send.
     */
    public static class EventPayload {
        JSONObject json;
        String eventIds;

        private EventPayload() {
        }
    }

    /**
     * Returns false when the SDK is inactive or the insert fails. With analytics turned off in the
     * manifest it stores nothing but still runs the condition check and returns true; otherwise
     * the condition check runs only after the row is stored.
     */
    public static boolean addEventTracking(Context context, String eventName, String eventValue) {
        // The SDK is blocked while it is marked inactive, as PopinfoReceiver and AlarmScheduler treat it.
        if (!PreferenceStore.readBooleanDefaultTrue(context, "popinfo_active")) {
            PLog.PrivacyLogWriter.writeBlockedLog(context, "EventManager addEventTracking " + eventName + "/" + eventValue);
            return false;
        }

        if (!isEnabled(context)) {
            EventAction.sendCheckCondition(context, eventName);
            return true;
        }

        // getTimeInMillis is epoch milliseconds, so the Tokyo zone here does not change the stored
        // number; zones only matter when the time is formatted for upload.
        long timestamp = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).getTimeInMillis();
        boolean inserted = EventDatabase.addEvent(context, eventName, buildDeviceInfo(context, eventValue), timestamp);
        if (inserted) {
            EventAction.sendCheckCondition(context, eventName);
        }
        return inserted;
    }

    /**
     * Builds "pModel=...&pOsVer=...&pPopinfoVer=1101&pUsesPush=..." with each part URL-encoded,
     * and puts the caller's value in front when it is non-empty, e.g.
     * "id=5&src=notification&pModel=...".
     */
    private static String buildDeviceInfo(Context context, String eventValue) {
        String model = encodeParam("pModel", Build.MODEL);
        String osVer = encodeParam("pOsVer", Build.VERSION.RELEASE);
        String popinfoVer = encodeParam("pPopinfoVer", String.valueOf(1101));
        String usesPush = encodeParam("pUsesPush", String.valueOf(ManifestConfig.usesPush(context)));
        String infoStr = new StringBuilder().append(model).append("&")
                .append(osVer).append("&").append(popinfoVer).append("&").append(usesPush).toString();

        return TextUtils.isEmpty(eventValue) ? infoStr : eventValue + "&" + infoStr;
    }

    /**
     * Appends the session string supplied by the prepare-sending callback to a stored value; an
     * empty session leaves the value unchanged.
     */
    private static String appendSessionValue(Context context, String eventValue, String sessionValue) {
        if (TextUtils.isEmpty(eventValue)) {
            // the returned device info is discarded
            buildDeviceInfo(context, eventValue);
        }
        return TextUtils.isEmpty(sessionValue) ? eventValue : eventValue + "&" + sessionValue;
    }

    /**
     * Replaces any string longer than 1024 characters with a size marker, e.g. a 1500-character
     * value becomes "OmittedValues=1500"; shorter values pass through.
     */
    private static String truncateValue(String value) {
        if (value.length() > 1024) {
            return String.format("OmittedValues=%d", value.length());
        }
        return value;
    }

    /**
     * Returns null when the table is empty or any step fails; otherwise up to 100 of the oldest
     * rows, in timestamp order, become the "events" array with their ids kept in eventIds.
     */
    public static EventPayload makeEventTrackingJson2(Context context) {
        Cursor cursor = null;
        EventPayload result = new EventPayload();
        JSONObject json = new JSONObject();

        PLog.d("<ET> makeEventTrackingJson()");
        try {
            SQLiteDatabase db = EventDatabase.getHelper(context).getReadableDatabase();
            String sql = String.format("SELECT id,name,value,timestamp FROM %s ORDER BY timestamp ASC LIMIT %d", "events", 100);
            Cursor cursor2;
            if (db != null) {
                cursor2 = db.rawQuery(sql, null);
            } else {
                cursor2 = SQLiteInstrumentation.rawQuery(db, sql, null);
            }
            cursor = cursor2;
            // Returning here still runs the finally block, so the cursor is closed.
            if (cursor.getCount() == 0) {
                return null;
            }
            // The session value is requested once per batch and the same string is attached to
            // every event in it.
            String sessionValue = truncateValue(truncateValue(CallbackDispatcher.notifyPrepareSendingEvents(context)));
            JSONArray events = new JSONArray();
            ArrayList ids = new ArrayList();

            // Event times are formatted in the device's default zone; the zone is switched to
            // Asia/Tokyo only after the loop, so only the envelope timestamp uses Tokyo time.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            while (cursor.moveToNext()) {
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndex("id")));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String value = appendSessionValue(context, cursor.getString(cursor.getColumnIndex("value")), sessionValue);
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                String dateStr = sdf.format(new Date(timestamp));
                // Any row with an empty name aborts the whole batch through the catch block, which
                // returns null.
                if (name.equals("") || dateStr.equals("")) {
                    throw new IllegalArgumentException("Event name or timestamp is empty");
                }
                JSONObject eventJson = new JSONObject();
                eventJson.put("name", name);
                eventJson.put("timestamp", dateStr);
                eventJson.put("value", value);
                events.put(eventJson);
                ids.add(id);
            }
            Date date = new Date();
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            json.put("timestamp", sdf.format(date));
            json.put("events", events);
            json.put("sessions", new JSONArray());
            result.json = json;
            // Ids are joined with commas, e.g. "3,4,7", the same form later passed to
            // removeEventIds and kept in the sent-ids preference.
            result.eventIds = String.join(",", ids);
        } catch (Exception e) {
            PLog.e(e);
            result = null;
            EventDatabase.removeEventIds(context, null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on both success and failure; after a failure the logged JSON may be only partly
            // filled.
            PLog.i("<ET> makeEventTrackingJson result: " + JSONObjectInstrumentation.toString(json));
        }

        return result;
    }

    public static String makeEventTrackingValue2(String name, String value) {
        PLog.d("<ET> makeEventTrackingValue()");
        PLog.i("<ET> makeEventTrackingValue: name=" + name + " value=" + value);
        return encodeParam(name, value);
    }

    /**
     * Without in-app handling running, the alarm only prunes old events and sends nothing.
     */
    public static void onEventSendAlarm(Context context, Intent intent) {
        if (isEnabled(context)) {
            if (InAppManager.isRunning(context)) {
                PLog.i("<ET> onEventSendAlarm sendTrackedEvents");
                sendTrackedEvents2(context, getSendTrigger(context, intent));
                return;
            }
            deleteOldEvents(context);
            return;
        }
        PLog.d("<ET> EventTracking is disabled");
    }

    public static void sendEventSendAction(Context context, String sendTrigger) {
        Intent i = new Intent();
        i.setAction("jp.quavalor.popinfo.sdk.action.EVENT_SEND");
        i.putExtra("send_trigger", sendTrigger);
        PopinfoUtils.startPopinfoFromIntent(context, i);
    }

    /**
     * An intent without a "send_trigger" extra, such as a plain alarm, is reported as "alarm".
     */
    public static String getSendTrigger(Context context, Intent intent) {
        if (intent.getStringExtra("send_trigger") == null) {
            return "alarm";
        }
        return intent.getStringExtra("send_trigger");
    }

    /**
     * Order matters: ids left over from an earlier send are removed first, and if that removal
     * fails the method stops so those rows are not sent twice.
     */
    public static void sendTrackedEvents2(Context context, String sendTrigger) {
        PLog.d("<ET> sendTrackedEvents() : EventSend trigger: " + sendTrigger);

        String lastSentIds = PreferenceStore.readString(context, "popinfo_sent_event_ids");
        if (lastSentIds != null) {
            if (!EventDatabase.removeEventIds(context, lastSentIds)) {
                return;
            }
            PreferenceStore.writeString(context, "popinfo_sent_event_ids", null);
        }

        deleteOldEvents(context);

        // Each pass sends one batch of at most 100 rows and loops only when the sent rows were
        // deleted; an empty table, a send exception or a failed delete ends it, leaving unsent
        // rows for the next trigger.
        while (true) {
            EventPayload json = makeEventTrackingJson2(context);
            if (json != null) {
                try {
                    new EventSender(context, json.json, sendTrigger).send();
                    if (EventDatabase.removeEventIds(context, json.eventIds)) {
                        continue;
                    } else {
                        // The rows were sent but are still stored; their ids are saved so the next
                        // call deletes them before sending again.
                        PreferenceStore.writeString(context, "popinfo_sent_event_ids", json.eventIds);
                    }
                } catch (IOException e) {
                    PLog.e(e);
                } catch (JSONException e2) {
                    PLog.e(e2);
                } catch (SdkException e3) {
                    PLog.e(e3);
                }
            }
            return;
        }
    }

    /**
     * Accepts only names of at most 128 characters made of letters, digits, "-", "_" and ".", with
     * an encoded value of at most 2048 characters; names starting with "_" are reserved for
     * internal callers. For example "shop.visit" is stored, while "_x" from an app and "café" are
     * rejected.
     */
    public static boolean trackEventChecked(Context context, String eventName, List events, boolean isPopinfoInternal) {
        if (eventName == null) {
            return false;
        }
        String value = "";
        if (events != null) {
            value = buildQueryString(events);
        }
        // A null value means buildQueryString found an item with an empty key.
        if (value == null || eventName.length() > 128 || value.length() > 2048) {
            return false;
        }
        if (!isPopinfoInternal && eventName.startsWith("_")) {
            return false;
        }
        if (Pattern.compile("^[0-9a-zA-Z\\-_.]+$").matcher(eventName).matches()) {
            return addEventTracking(context, eventName, value);
        }
        return false;
    }

    public static boolean trackEventChecked(Context context, String eventName, List events) {
        return trackEventChecked(context, eventName, events, false);
    }

    /**
     * Stores "_S.push.open" with value "id=<id>&src=notification"; the leading underscore is
     * accepted because this path skips trackEventChecked.
     */
    public static void trackPushOpen(Context context, long id) {
        List<PopinfoEventItem> events = new ArrayList<PopinfoEventItem>();
        events.add(new PopinfoEventItem("id", String.valueOf(id)));
        events.add(new PopinfoEventItem("src", "notification"));
        EventTracking.addEventTracking(context, "_S.push.open", buildQueryString(events));
    }

    /**
     * Any rows removed are themselves recorded as an "_event.delete" event with value
     * "num=<count>", e.g. "num=3".
     */
    public static void deleteOldEvents(Context context) {
        try {
            SQLiteDatabase db = EventDatabase.getHelper(context).getReadableDatabase();
            // events older than 40 days
            String where = "timestamp < " + (new Date().getTime() - 3456000000L);
            int rowsDeleted;
            if (db != null) {
                rowsDeleted = db.delete("events", where, null);
            } else {
                rowsDeleted = SQLiteInstrumentation.delete(db, "events", where, null);
            }
            if (rowsDeleted > 0) {
                EventTracking.addEventTracking(context, "_event.delete", makeEventTrackingValue2("num", String.valueOf(rowsDeleted)));
            }
            PLog.i("<ET> makeEventTrackingJson delete rows: " + Integer.toString(rowsDeleted));
        } catch (Exception e) {
            PLog.e(e);
            EventDatabase.removeEventIds(context, null);
        }
    }

    /**
     * Both the manifest flag (POPINFO_USES_ANALYTICS) and the SDK's active state must allow tracking.
     */
    public static boolean isEnabled(Context context) {
        if (!ManifestConfig.usesAnalytics(context)) {
            return false;
        }
        return PreferenceStore.readBooleanDefaultTrue(context, "popinfo_active");
    }

    /**
     * Returns "key=value" with both sides URL-encoded as UTF-8, so a space becomes "+"; a null
     * value is sent as empty ("k=") and a null key gives null.
     */
    public static String encodeParam(String key, String value) {
        if (key == null) {
            return null;
        }
        if (value == null) {
            value = "";
        }
        try {
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PLog.e(e);
            return null;
        }
    }

    /**
     * Joins items as "k1=v1&k2=v2" in list order. Keys pModel, pOsVer, pPopinfoVer and pUsesPush
     * are skipped because buildDeviceInfo adds them; an empty key makes the whole result null, and
     * a null list gives "".
     */
    public static String buildQueryString(List<PopinfoEventItem> events) {
        PLog.d("<ET> makeEventTrackingValue()");
        StringBuilder query = new StringBuilder();

        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                String key = events.get(i).key;
                String value = events.get(i).value;

                if (TextUtils.isEmpty(key)) {
                    PLog.e("<ET> makeEventTrackingValue: EventValue's name is Empty.");
                    return null;
                }

                if (!key.equals("pModel") && !key.equals("pOsVer") && !key.equals("pPopinfoVer") && !key.equals("pUsesPush")) {
                    if (query.length() > 0) {
                        query.append("&");
                    }

                    PLog.i("<ET> makeEventTrackingValue: name=" + key + " value=" + value);

                    query.append(encodeParam(key, value));
                }
            }
        }
        return query.toString();
    }
}
