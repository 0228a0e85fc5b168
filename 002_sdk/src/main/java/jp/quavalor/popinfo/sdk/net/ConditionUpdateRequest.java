package jp.quavalor.popinfo.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.api.ApiClient;
import jp.quavalor.popinfo.sdk.error.ApiResponseException;
import jp.quavalor.popinfo.sdk.event.ConditionDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * インアプメッセージの配信条件を取得し、端末の配信条件（condition, condition_period）を置き換えます.
 * 表示回数（condition_count）は条件ごとに残り、新しい条件には 0 の行ができます.
 */
public final class ConditionUpdateRequest extends ApiClient {

    public ConditionUpdateRequest(Context context) {
        super(context);
    }

    public void send() throws IOException {
        execute();
    }

    @Override
    protected JSONObject requestJson(Context ctx) throws IOException {
        String uid = PreferenceStore.readString(ctx, "popinfo_id");
        String appId = ManifestConfig.getMetaString(ctx, "POPINFO_APP_ID");
        return get(String.format("https://events.sdk-service.example/api/3.0/event/condition/android/%s/%s/", appId, uid));
    }

    @Override
    protected void onResponse(Context ctx, JSONObject json) throws IOException {
        List<ContentValues> conditions = new ArrayList<ContentValues>();
        List<ContentValues> periods = new ArrayList<ContentValues>();
        try {
            JSONArray list = json.getJSONArray("conditions");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                ContentValues condition = new ContentValues();
                condition.put("condition_id", item.getLong("condition_id"));
                // 契機のイベント名は JSON の配列のまま持つ（EventAction が "名前" を含むかで探す）
                condition.put("event_name", item.getJSONArray("event_names").toString());
                condition.put("category", item.optString("category"));
                condition.put("target", item.optString("target"));
                condition.put("is_active", item.getBoolean("is_active") ? 1 : 0);
                condition.put("max_total_count", item.getInt("max_total_count"));
                condition.put("max_total_count_per_day", item.getInt("max_total_count_per_day"));
                conditions.add(condition);
                JSONArray spans = item.getJSONArray("periods");
                for (int j = 0; j < spans.length(); j++) {
                    ContentValues period = new ContentValues();
                    period.put("condition_id", item.getLong("condition_id"));
                    period.put("start_time", spans.getJSONObject(j).getLong("start_time"));
                    period.put("end_time", spans.getJSONObject(j).getLong("end_time"));
                    periods.add(period);
                }
            }
        } catch (JSONException e) {
            // 一つでも読めない条件があれば、端末の条件は変えない
            throw new ApiResponseException(e);
        }

        SQLiteDatabase db = ConditionDatabaseHelper.openWritableDatabase(ctx);
        db.beginTransaction();
        try {
            db.delete("condition", null, null);
            db.delete("condition_period", null, null);
            for (ContentValues condition : conditions) {
                db.insert("condition", null, condition);
                ContentValues count = new ContentValues();
                count.put("condition_id", condition.getAsLong("condition_id"));
                db.insertWithOnConflict("condition_count", null, count, SQLiteDatabase.CONFLICT_IGNORE);
            }
            for (ContentValues period : periods) {
                db.insert("condition_period", null, period);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw new ApiResponseException(e);
        } finally {
            db.endTransaction();
        }
    }
}
