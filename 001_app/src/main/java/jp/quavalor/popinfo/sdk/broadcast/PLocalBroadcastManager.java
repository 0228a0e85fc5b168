/*
 * Keeps one process-wide holder for a single receiver of four SDK callback actions, and routes
 * registration, replacement and sending through k0.b_2 with the application context each time.
 * CallbackDispatcher calls sendBroadcast2 before its popinfo-ID, opt-in and token callbacks, so a
 * registered receiver hears about those events. Registration and unregistration are skipped while
 * privacy control is blocked, but sending is not.
 */
package jp.quavalor.popinfo.sdk.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;

import k0.b_2;

public class PLocalBroadcastManager {

    private static PLocalBroadcastManager instance;
    private static final Object lock = new Object();

    /**
     * The only registered receiver; null until registerReceiver succeeds, and null again after
     * unregisterReceiver.
     */
    private PLocalBroadcastReceiver receiver;


    private PLocalBroadcastManager() {
    }


    /**
     * インスタンスを取得
     */
    public static PLocalBroadcastManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PLocalBroadcastManager();
            }
            return instance;
        }
    }


    public void registerReceiver(Context context, PLocalBroadcastReceiver r) {
        if (PopinfoPrefs.isPrivacyControlBlocked(context)) {
            PLog.PrivacyLogWriter.writeBlockedLog(context, "PLocalBroadcastManager registerReceiver");
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.quavalor.popinfo.sdk.callback.onGotPopinfoId");
        filter.addAction("jp.quavalor.popinfo.sdk.callback.onOptInEnded");
        filter.addAction("jp.quavalor.popinfo.sdk.callback.onOptInStarted");
        filter.addAction("jp.quavalor.popinfo.sdk.callback.onTokenRegistered");

        // The previous receiver goes to b_2's d before the field is reassigned, because after the
        // next line no reference to it remains here.
        if (receiver != null) {
            b_2.a(context.getApplicationContext()).d(this.receiver);
        }
        this.receiver = r;
        b_2.a(context.getApplicationContext()).b(this.receiver, filter);
    }


    public void sendBroadcast2(Context context, String action) {
        // Nothing is sent while no receiver is held, so broadcasts fired before registerReceiver
        // are dropped, not queued.
        if (receiver != null) {
            PLog.d("<PLocalBroadcastManager> sendBroadcast(): action=" + action);
            Intent intent = new Intent();
            intent.setAction(action);
            b_2.a(context.getApplicationContext()).c(intent);
        }
    }


    public void unregisterReceiver(Context context) {
        // When blocked, the field keeps its receiver, so a later unblocked call can still release
        // it.
        if (PopinfoPrefs.isPrivacyControlBlocked(context)) {
            PLog.PrivacyLogWriter.writeBlockedLog(context, "PLocalBroadcastManager unregisterReceiver");
            return;
        }

        if (this.receiver != null) {
            b_2.a(context.getApplicationContext()).d(this.receiver);
        }
        this.receiver = null;
    }
}
