/*
 * Registers a randomized repeating alarm for the event-send action with a one-hour (3,600,000 ms)
 * interval.
 */
package jp.quavalor.popinfo.sdk.storage;

import android.content.Context;

import jp.quavalor.popinfo.sdk.util.AlarmScheduler;

public final class EventSendScheduler {

    public static void schedule(Context context) {
        AlarmScheduler.setRandomizedRepeatingAlarm(context, 3600000L, "jp.quavalor.popinfo.sdk.action.EVENT_SEND");
    }
}
