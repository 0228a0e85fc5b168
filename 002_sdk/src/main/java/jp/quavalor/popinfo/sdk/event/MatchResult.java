package jp.quavalor.popinfo.sdk.event;

import org.json.JSONObject;

/**
 * 配信確認（net.MatchRequest）の答えです. status が "ignore" なら配信しません.
 */
public final class MatchResult {
    public final String status;
    public final String conditionId;
    public final String messageId;
    public final String deliveryId;
    public final String htmlString;

    public MatchResult(JSONObject result) {
        this.status = result.optString("status");
        this.conditionId = result.optString("condition_id");
        this.messageId = result.optString("message_id");
        this.deliveryId = result.optString("delivery_id");
        this.htmlString = result.optString("html");
    }
}
