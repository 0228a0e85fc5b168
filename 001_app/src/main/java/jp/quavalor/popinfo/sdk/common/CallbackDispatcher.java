/*
 * Routes SDK events to one app-supplied PopinfoBaseCallback, which is created on first use by
 * reflection from the POPINFO_CALLBACK_CLASS manifest value and cached in a static field. Each
 * notify method logs, then forwards its arguments and returns the callback's answer where there is
 * one. The popinfo-ID, opt-in start and end, and token events also send a local broadcast through
 * PLocalBroadcastManager before the callback runs. Some methods shape the data first: tap intents
 * are checked and parsed, notification icons are downloaded and decoded, and only iBeacon readings
 * are passed on.
 */
package jp.quavalor.popinfo.sdk.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.File;
import java.util.List;

import jp.quavalor.popinfo.sdk.broadcast.PLocalBroadcastManager;
import jp.quavalor.popinfo.sdk.callback.PopinfoBaseCallback;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.device.BeaconReading;
import jp.quavalor.popinfo.sdk.device.IBeaconReading;
import jp.quavalor.popinfo.sdk.manager.NotificationChecker;

@Instrumented
public abstract class CallbackDispatcher {

    /**
     * Set by getCallback on first use and then reused for the rest of the process; nothing here
     * assigns it otherwise.
     */
    private static PopinfoBaseCallback callback;


    public static void notifyInformationOptInEnded(Context context) {

        PLog.d("<PopinfoCallBack> onPushOptInEnded()");

        PopinfoBaseCallback c = getCallback(context);
        c.onInformationOptInEnded(context);
    }


    public static void notifyLocationOptInEnded(Context context) {

        PLog.d("<PopinfoCallBack> onLocationOptInEnded()");

        PopinfoBaseCallback c = getCallback(context);
        c.onLocationOptInEnded(context);
    }


    public static boolean notifyEventActionError(Context context, String eventName, List eventDatas, int retryCount) {

        PLog.d("<PopinfoCallBack> onEventActionError(): retryCount =" + retryCount);

        PopinfoBaseCallback c = getCallback(context);
        return c.onEventActionError(context, eventName, eventDatas, retryCount);
    }


    public static boolean notifyPopupViewAppeared(Context context, String json) {

        PLog.d("<PopinfoCallBack> onPopupViewAppeared(): msg=" + json);

        PopinfoBaseCallback c = getCallback(context);
        return c.onPopupViewAppeared(context, json);
    }


    public static void notifyTokenRegistered(Context context, String token) {

        PLog.d("<PopinfoCallBack> onTokenRegistered(): popinfoId=" + token);

        // The broadcast goes out before the callback runs and carries only the action string, not
        // the token, so a receiver must get the value elsewhere.
        PLocalBroadcastManager.getInstance().sendBroadcast2(context,
                "jp.quavalor.popinfo.sdk.callback.onTokenRegistered");

        PopinfoBaseCallback c = getCallback(context);
        c.onTokenRegistered(context, token);
    }


    public static void notifyWhiteListDeviceIn(Context context, BeaconReading reading) {

        PLog.d("<PopinfoCallBack> onFindWhiteListDeviceIn()");

        // Only iBeacon readings reach the callback, with uuid, address, major and minor. Any other
        // BeaconReading, or null, is ignored.
        if (reading instanceof IBeaconReading) {
            final IBeaconReading reading2 = (IBeaconReading) reading;

            PopinfoBaseCallback c = getCallback(context);
            c.onFindIBeaconDeviceIn(context, reading2.uuid, reading2.address, reading2.major, reading2.minor);
        }
    }


    public static void notifyGotPopinfoId(Context context, String popinfoId) {

        PLog.d("<PopinfoCallBack> onGotPopinfoId(): popinfoId=" + popinfoId);

        PLocalBroadcastManager.getInstance().sendBroadcast2(context,
                "jp.quavalor.popinfo.sdk.callback.onGotPopinfoId");

        PopinfoBaseCallback c = getCallback(context);
        c.onGotPopinfoId(context, popinfoId);
    }


    public static boolean notifyInappMessageAppeared(Context context, String json, String messageText, PopinfoInappMessage messageMedia) {

        PLog.d("<PopinfoCallBack> onInappMessageAppeared()");

        PopinfoBaseCallback c = getCallback(context);
        return c.onInappMessageAppeared(context, json, messageText, messageMedia);
    }


    public static boolean notifyInfoTapAction(Context context, Intent intent, Intent intent2) {

        PLog.d("<PopinfoCallBack> onInfoTapAction()");

        // Both the id and src extras must be present; otherwise false is returned and the callback
        // is never looked up.
        String idstr2 = intent.getStringExtra("id");
        String src = intent.getStringExtra("src");
        if (idstr2 != null && src != null) {

            PopinfoBaseCallback c = getCallback(context);
            // A non-numeric id makes Long.valueOf throw NumberFormatException, which is not caught
            // here. src has its underscores removed, so "push_msg" becomes "pushmsg".
            return c.onInfoTapAction(context, Long.valueOf(idstr2), src.replace("_", ""), intent2);
        }

        return false;
    }


    public static Notification notifyNotificationAppeared(Context context, String json, String headerText, String imgUrl, PendingIntent pEntent) {

        PLog.d("<PopinfoCallBack> onNotificaitonAppeared(): popupMsg=" + headerText + " iconUrl=" + imgUrl);

        // When NotificationChecker reports disabled, null is returned and neither the icon nor the
        // callback is touched.
        if (!NotificationChecker.isEnabled(context)) {
            return null;
        }

        // The icon is read from the app's private files under a name derived from the URL. It is
        // decoded only when downloadIcon returns true, so the callback may receive a null bitmap.
        File file = context.getFileStreamPath(PopinfoUtils2.toSafeFileName(imgUrl));
        String path = file.getPath();
        Bitmap icon = null;
        if (PopinfoUtils2.downloadIcon(context, imgUrl)) {
            icon = BitmapFactoryInstrumentation.decodeFile(path);
        }

        PopinfoBaseCallback c = getCallback(context);
        return c.onNotificaitonAppeared(context, json, headerText, icon, pEntent);
    }


    public static boolean notifyNotificationStarted(Context context, String json, String headerText, String imgUrl, Intent intent) {

        PLog.d("<PopinfoCallBack> onNotificationStarted(): popupMsg=" + headerText + " iconUrl=" + imgUrl);

        PopinfoBaseCallback c = getCallback(context);
        return c.onNotificationStarted(context, json, headerText, imgUrl, intent);
    }


    public static void notifyReceivedPushMessage(Context context, Intent intent) {

        PLog.d("<PopinfoCallBack> onReceivedPushMessage()");

        PopinfoBaseCallback c = getCallback(context);
        c.onReceivedPushMessage(context, intent);
    }


    public static void notifyUpdateLocation(Context context, Location location) {

        PLog.d("<PopinfoCallBack> onUpdateLocation()");

        PopinfoBaseCallback c = getCallback(context);
        c.onUpdateLocation(context, location);
    }


    public static void notifyOptInEnded(Context context) {
        // Both flags are read from preferences before the broadcast, so the callback gets the
        // state as it was at the start of this call.
        boolean hasPush = PopinfoPrefs.isPushEnabled(context);
        boolean hasLocation = PopinfoPrefs.isLocationEnabled(context);

        PLog.d("<PopinfoCallBack> onOptInEnded(): pushEnabled:locationEnabled" + hasPush + ":" + hasLocation);

        PLocalBroadcastManager.getInstance().sendBroadcast2(context,
                "jp.quavalor.popinfo.sdk.callback.onOptInEnded");

        PopinfoBaseCallback c = getCallback(context);
        c.onOptInEnded(context, hasPush, hasLocation);
    }


    public static void notifyOptInStarted(Context context) {
        PLog.d("<PopinfoCallBack> onOptInStarted()");

        PLocalBroadcastManager.getInstance().sendBroadcast2(context,
                "jp.quavalor.popinfo.sdk.callback.onOptInStarted");

        PopinfoBaseCallback c = getCallback(context);
        c.onOptInStarted(context);
    }


    public static List notifyPrepareSendingEvents(Context context) {

        PLog.d("<PopinfoCallBack> onPrepareSendingEvents()");

        PopinfoBaseCallback c = getCallback(context);
        return c.onPrepareSendingEvents(context);
    }


    public static void notifyPushOptInEnded(Context context) {

        PLog.d("<PopinfoCallBack> onPushOptInEnded()");

        PopinfoBaseCallback c = getCallback(context);
        c.onPushOptInEnded(context);
    }


    public static Class getUpdateMessageActivity(Context context) {

        PLog.d("<PopinfoCallBack> updateMessageActivity()");

        PopinfoBaseCallback c = getCallback(context);
        return c.updateMessageActivity(context);
    }


    public static Class getUpdatePopupActivity(Context context) {

        PLog.d("<PopinfoCallBack> updatePopupActivity()");

        PopinfoBaseCallback c = getCallback(context);
        return c.updatePopupActivity(context);
    }


    private static PopinfoBaseCallback getCallback(Context context) {
        if (callback == null) {
            // PopinfoBaseCallbackの生成
            String name = MetaDataReader.getString(context, "POPINFO_CALLBACK_CLASS");
            String name2 = PopinfoUtils2.resolveClassName(context, name);
            if (name2 != null) {
                Class c;
                try {
                    c = Class.forName(name2);
                    // newInstance needs an accessible no-argument constructor. Any reflection
                    // failure is caught and passed to PLog.e, which leads to the default instance.
                    Object o = c.newInstance();
                    if (o instanceof PopinfoBaseCallback) {
                        callback = (PopinfoBaseCallback) o;
                    } else {
                        // A class that loads but does not extend PopinfoBaseCallback is dropped,
                        // not cached.
                        PLog.e("Specified callback class does not extend PopinfoBaseCallback");
                    }
                } catch (Exception e) {
                    PLog.e(e);
                }
            }
            // Falling back to the plain PopinfoBaseCallback means getCallback never returns null.
            // The fallback is cached too, so a failed lookup is not retried.
            if (callback == null) {
                callback = new PopinfoBaseCallback();
            }
        }
        return callback;
    }
}
