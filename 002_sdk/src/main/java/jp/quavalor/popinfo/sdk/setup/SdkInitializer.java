/*
 * Runs the SDK's startup steps. initialize reschedules alarms; for an unregistered install it
 * loads default preferences, starts the GET_POPINFO_ID service action and may poll for
 * registration. It then shows dialogs, starts token registration when push is on but the install
 * is unregistered, and refreshes in-app conditions. markActive sets the active flag and starts a
 * timestamp fetch.
 */
package jp.quavalor.popinfo.sdk.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.util.AlarmScheduler;
import jp.quavalor.popinfo.sdk.DialogFactory;
import jp.quavalor.popinfo.sdk.ManifestConfig;
import jp.quavalor.popinfo.sdk.PreferenceStore;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.api.TimestampRequest;
import jp.quavalor.popinfo.sdk.event.EventAction;
import jp.quavalor.popinfo.sdk.manager.InAppManager;

import org.json.JSONException;

public final class SdkInitializer {
    public static void initialize(Context ctx) {
        AlarmScheduler.rescheduleAll(ctx);
        if (!UserStatus.isRegistered(ctx)) {
            Context delegate = ctx;
            PreferenceManager.setDefaultValues(
                    delegate, PopinfoUtils.getResourceId(delegate, "popinfo_prefs", "xml"), false);
            PopinfoUtils.startPopinfoService(ctx, "jp.quavalor.popinfo.sdk.action.GET_POPINFO_ID");
            boolean showPopupUponStartup = ManifestConfig.getMetaBoolean(ctx, "POPINFO_SHOW_SEGMENT_SETTINGS");

            // Polling needs an Activity on the main thread, segment settings enabled in the
            // manifest, and settings not yet initialized.
            if (showPopupUponStartup
                    && !PreferenceStore.readBoolean(ctx, "popinfo_segment_initialized")
                    && ctx instanceof Activity
                    && Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                final Context sched = ctx;
                final long deadline = System.currentTimeMillis() + 10000L;
                // The no-argument Handler binds to the current thread's looper, which the check
                // above guarantees is the main one.
                final Handler handler = new Handler();
                // poll every second for up to ten seconds until the registration is done
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferenceStore.isRegistered(sched)) {
                            UserStatus.showSegmentSettings(sched);
                            return;
                        }

                        // With the first run at about one second and the deadline at ten, the
                        // callback runs roughly ten times; once registered, it shows the settings
                        // and stops reposting.
                        if (System.currentTimeMillis() < deadline) {
                            handler.postDelayed(this
                                    , 1000L);
                        }
                    }
                }, 1000L);
            }
        }
        if (!PreferenceStore.isOptedOut(ctx) && ctx instanceof Activity
                && Thread.currentThread().equals(ctx.getMainLooper().getThread())) {
            DialogFactory.createDialog((Activity) ctx, 0);
        }

        // Called on every start; it shows nothing until the user is registered, so a first run
        // relies on the polling above.
        UserStatus.showSegmentSettings(ctx);
        boolean pushEnabled = PreferenceStore.readBoolean(ctx, "popinfo_enabled");

        if (pushEnabled && !PreferenceStore.isRegistered(ctx)) {
            PopinfoUtils.startPopinfoService(ctx, "jp.quavalor.popinfo.sdk.action.REGISTER_GCM_TOKEN");
        }

        // インアプメッセージの配信条件を最新にする (起動のたびと登録の後)
        if (InAppManager.isInAppEnabled(ctx)) {
            EventAction.requestConditionUpdate(ctx);
        }
    }

    public static void markActive(Context ctx) {
        PreferenceStore.writeBoolean(ctx, "popinfo_active", true);
        PopinfoUtils.startPopinfoService(ctx, "jp.quavalor.popinfo.sdk.action.GET_TIME_STAMP");
    }

    public static void fetchTimestamp(Context ctx) {
        try {
            // Errors are dropped here; UserUpdateRequest calls this on an E22049 failure and
            // rethrows its own error regardless.
            new TimestampRequest(ctx).execute();
        } catch (IOException ioe) {
        }
    }
}
