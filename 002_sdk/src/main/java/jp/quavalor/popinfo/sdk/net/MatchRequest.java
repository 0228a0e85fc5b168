package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.api.ApiClient;
import jp.quavalor.popinfo.sdk.event.MatchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベント契機アクションの配信確認（マッチング）です. 契機のイベントに合った配信条件のIDを送り、
 * サーバーが配信を決めたインアプメッセージ（または "ignore"）を受け取ります.
 */
public final class MatchRequest {

    private final Context context;
    private final JSONObject payload;

    public MatchRequest(Context context, long[] conditionIds) throws JSONException {
        this.context = context;
        JSONArray ids = new JSONArray();
        for (long id : conditionIds) {
            ids.put(id);
        }
        this.payload = new JSONObject().put("condition_ids", ids);
    }

    /**
     * @return サーバーの答え（応答に結果がない場合は null）
     */
    public MatchResult execute() throws IOException {
        JSONObject result = new ApiClient(context) {
            @Override
            protected JSONObject requestJson(Context ctx) throws IOException {
                String uid = PreferenceStore.readString(ctx, "popinfo_id");
                String appId = ManifestConfig.getMetaString(ctx, "POPINFO_APP_ID");
                return post(String.format(
                        "https://events.sdk-service.example/api/3.0/event/match/android/%s/%s/", appId, uid), payload);
            }
        }.execute();
        return result == null ? null : new MatchResult(result);
    }
}
