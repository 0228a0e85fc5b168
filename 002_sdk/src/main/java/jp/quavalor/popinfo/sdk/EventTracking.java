/*
 * Stores app events in a local database and later turns them into one JSON payload for upload.
 * recordEvent adds a row stamped with the current epoch time, and encodePair and encodeParams
 * build the URL-encoded value strings kept with each row. buildEventJson deletes rows older than
 * 40 days and reads the rest oldest first. It splits them into loose events and into sessions
 * bounded by start and end events. It also refills the shared static list trackedEventIds, which
 * sendTrackedEvents2 passes to EventDatabase.clearEvents after a successful send, so building must
 * always precede that clear.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * イベントトラッキング送信
 */
public final class EventTracking {
    /**
     * Ids of rows that belong to a session whose closing event has not been read yet. It is
     * replaced on each buildEventJson call and read by sendTrackedEvents2 afterwards.
     */
    private static List<String> trackedEventIds = new ArrayList<String>();
    
    /**
     * イベントを追加
     */
    public static boolean recordEvent(Context context, String eventName, String encodedValueString) {
        // getTimeInMillis is epoch milliseconds, so the Tokyo zone does not change the stored
        // value; the zone only matters when buildEventJson formats it.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        final long timestamp = calendar.getTimeInMillis();

        return EventDatabase.addEvent(context, eventName, encodedValueString, timestamp);
    }
    
    /**
     * キーと値をURLエンコードして key=value 形式にする。キーがnullならnullを返す。値がnullなら key= になる
     */
    public static String encodePair(final String key, final String value) {
        if (key == null) {
            return null;
        }

        try {
            // For example, encodePair("num", "3") gives "num=3", and a space in the value becomes
            // "+".
            StringBuilder s = new StringBuilder();
            s.append(URLEncoder.encode(key, "UTF-8"));
            s.append("=");
            if (value != null) {
                s.append(URLEncoder.encode(value, "UTF-8"));
            }
            return s.toString();
        } catch (UnsupportedEncodingException e) {
            new StringBuilder("[ET_ERR] makeEventTrackingValue ").append(e.getMessage()).toString();
        }
        // Reached only if UTF-8 is reported unsupported, which the Java platform does not do
        // because UTF-8 is a required charset.
        return null;
    }
    
    /**
     * イベントの値をエンコード。
     */
    public static String encodeParams(List<NameValuePair> eventParams) {
        // Pairs are joined with "&" in list order, e.g. [("k","v"), ("x","1 2")] gives
        // "k=v&x=1+2". A null value gives "k=". An empty list gives "", and an encoding failure
        // gives null.
        try {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < eventParams.size(); i++) {
                if (i > 0) {
                    s.append("&");
                }
                // A null name reaches URLEncoder.encode, which throws NullPointerException; that
                // is not caught here, unlike the null key case in encodePair.
                s.append(URLEncoder.encode(eventParams.get(i).getName(), "UTF-8"));
                s.append("=");
                if (eventParams.get(i).getValue() != null) {
                    s.append(URLEncoder.encode(eventParams.get(i).getValue(), "UTF-8"));
                }
            }
            return s.toString();
        } catch (UnsupportedEncodingException e) {
            new StringBuilder("[ET_ERR] makeEventTrackingValue ").append(e.getMessage()).toString();
        }
        return null;
    }
    
    /**
     * JSON形式で返却
     */
    public static JSONObject buildEventJson(Context context) {
        // Returns null when no rows remain, when every row belongs to an unfinished session, or on
        // any error; otherwise it returns an object with timestamp, events and sessions keys.
        JSONObject res = new JSONObject();
        JSONArray events = new JSONArray();
        JSONArray sessions = new JSONArray();
        JSONArray session = new JSONArray();
        
        // 現在時刻
        Date timestampDate = new Date();
        // Produces ISO 8601 text with the zone offset written like +0900; the same formatter is
        // reused for each event time below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String timestamp = dateFormat.format(timestampDate);

        boolean is_stream_session = false;

        // The finally block closes this database, so every return path below, including the early
        // nulls, releases it.
        SQLiteDatabase db = EventDatabase.openDatabase(context);
        Cursor cursor = null;
        try {
            // 3600000 * 960 =  3456000000
            long now = new Date().getTime();
            // 3,456,000,000 ms is 960 hours, that is 40 days; rows with an older timestamp are
            // deleted before reading.
            long d = now - 3456000000L;
            int num = db.delete("events", "timestamp < " + d, null);

            if (num > 0) {
                // The deletion count is itself recorded as an event; for example, 3 removed rows
                // give the value "num=3".
                recordEvent(context, "_event.delete", encodePair("num", String.valueOf(num)));
            }

            new StringBuilder("[ET_INFO] makeEventTrackingJson delete rows ").append(Integer.toString(num)).toString();

            cursor = db.rawQuery(String.format("SELECT id,name,value,timestamp FROM %s ORDER BY timestamp ASC", "events"),null);
            if (cursor.getCount() == 0) {
                return null;
            }

            res.put("timestamp", timestamp);
            
            // イベント記録
            trackedEventIds = new ArrayList<String>();
            // trackedEventIds was just replaced, so it holds only ids from this build.
            // is_stream_session tells whether a session opened by _S.app.active or _S.push.open is
            // waiting for _S.app.background or _S.app.terminate.
            while (cursor.moveToNext()) {
                String eventName = cursor.getString(cursor.getColumnIndex("name"));
                String eventValueStr = cursor.getString(cursor.getColumnIndex("value"));
                
                if (eventValueStr == null) {
                    // A null value is sent as an empty string rather than omitted.
                    eventValueStr = "";
                }

                // イベント発生時刻
                Date eventTimestampDate = new Date(cursor.getLong(cursor.getColumnIndex("timestamp")));
                
                // ISO 8601形式に変換
                String eventTimestamp = dateFormat.format(eventTimestampDate);

                JSONObject eventData = new JSONObject();
                
                // イベント名とタイムスタンプは必須
                if (eventName.equals("") || eventTimestamp.equals("")) {
                    // The throw lands in the catch below, which clears the event store and makes
                    // the whole build return null.
                    throw new IllegalArgumentException("Event name or timestamp is empty");
                }
                
                eventData.put("name", eventName);
                eventData.put("timestamp", eventTimestamp);
                eventData.put("value", eventValueStr);

                // Below API 14 no sessions are formed; every row goes into the flat events array.
                if (Build.VERSION.SDK_INT < 14) {
                    events.put(eventData);
                    continue;
                }

                // Only names starting with _S take part in sessions, so other events stay in
                // events even while a session is open.
                if (!eventName.startsWith("_S")) {
                    events.put(eventData);
                    continue;
                }

                if (!is_stream_session) {
                    // An _S event that is not a start event, arriving outside a session, is kept
                    // as a plain event.
                    if (eventName.equals("_S.app.active") || eventName.equals("_S.push.open")) {
                        is_stream_session = true;
                        session.put(eventData);
                        trackedEventIds.add(cursor.getString(cursor.getColumnIndex("id")));
                    }else{
                        events.put(eventData);
                    }
                }else{
                    // A close event ends the session. It is added, the session moves into
                    // sessions, and trackedEventIds is emptied because those rows are now in the
                    // payload. The closing event's own id is never added.
                    if (eventName.equals("_S.app.background") || eventName.equals("_S.app.terminate")) {
                        is_stream_session = false;
                        session.put(eventData);
                        sessions.put(session);
                        session = new JSONArray();
                        trackedEventIds.clear();
                    }else{
                        // Any other _S event inside an open session, including a repeated start
                        // event, joins that session.
                        session.put(eventData);
                        trackedEventIds.add(cursor.getString(cursor.getColumnIndex("id")));
                    }
                }

            }

            // A session still open at the end is left out of the payload, and its row ids stay in
            // trackedEventIds.
            if (events.length() == 0 && sessions.length() == 0) {
                return null;
            }

            res.put("events", events);
            res.put("sessions", sessions);

        } catch (Exception e) {
            new StringBuilder("[ET_ERR] makeEventTrackingJson").append(e.getMessage()).toString();
            // Any failure, including the empty-name throw above, clears stored events with a null
            // id list before returning null.
            EventDatabase.clearEvents(context, null);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            new StringBuilder("[ET_INFO] makeEventTrackingJson").append(res.toString()).toString();
        }
        return res;
    }
    
    /**
     * イベントを送信
     */
    public static void sendTrackedEvents2(Context context) {
        // Building must run first because it refreshes trackedEventIds, which the clear below
        // reads.
        JSONObject jsondata = buildEventJson(context);
        if (jsondata == null) {
            return;
        }
        new StringBuilder("[ET_INFO] sendTrackedEvents() jsondata:").append(jsondata.toString()).toString();
        try {
            PopinfoApi.sendEvent(context, jsondata);
            // Runs only if sendEvent does not throw; on an exception this clear is skipped.
            EventDatabase.clearEvents(context, trackedEventIds);
        } catch (Exception e) {
            new StringBuilder("[ET_ERR] sendTrackedEvents() ").append(e.getMessage()).toString();
        }
    }
}
