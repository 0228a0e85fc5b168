package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.PopinfoApi;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.common.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 記録したイベントの一回分を送ります（event/log）. 送った契機（"alarm" など）を send_trigger として添えます.
 */
public final class EventSender {

    private final Context context;
    private final JSONObject events;
    private final String sendTrigger;

    public EventSender(Context context, JSONObject events, String sendTrigger) {
        this.context = context;
        this.events = events;
        this.sendTrigger = sendTrigger;
    }

    /**
     * popinfo ID がまだない場合は送らずに SdkException、サーバーの失敗は IOException になります.
     */
    public void send() throws IOException, JSONException, SdkException {
        if (PreferenceStore.readString(context, "popinfo_id") == null) {
            throw new SdkException("popinfo ID is not issued yet");
        }
        events.put("send_trigger", sendTrigger);
        PopinfoApi.sendEvent(context, events);
    }
}
