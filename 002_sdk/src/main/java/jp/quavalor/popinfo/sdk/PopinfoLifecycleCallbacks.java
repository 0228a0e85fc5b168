/*
 * Tracks app sessions from activity lifecycle events. The first resume in a process logs a
 * terminate event when the previous session never logged going to the background, resuming the
 * same screen logs an active event, and stopping the last resumed screen logs a background event.
 * A preference flag carries the session state across process restarts, and a configuration-change
 * flag makes a recreated activity's stop and resume count as neither. The same state tells whether
 * in-app messages may be shown and which screen is in front.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import jp.quavalor.popinfo.sdk.event.EventTracking;

public final class PopinfoLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    /**
     * True only until the first resume in this process that is not caused by a configuration
     * change; because the instance is static, it then stays false for the life of the process.
     */
    private boolean killFlag = true;
    /**
     * Class name of the most recently resumed activity, or null before the first resume.
     */
    private String lastActivityName;
    private boolean configChanging = false;
    private int orientation = 0;
    /** True from a resume until the last resumed activity stops (the app is in front). */
    private boolean foreground = false;

    private static PopinfoLifecycleCallbacks INSTANCE = new PopinfoLifecycleCallbacks();

    private PopinfoLifecycleCallbacks() {
    }

    /**
     * The SDK's state of the app's screens, which the in-app messages (event.EventAction) ask.
     */
    public static PopinfoLifecycleCallbacks getInstance() {
        return INSTANCE;
    }

    /**
     * The class name of the activity in front: the in-app view's while it shows.
     */
    public String getInAppViewClass() {
        return lastActivityName;
    }

    /**
     * An in-app message can be shown while the app is in front.
     */
    public boolean isInAppMessageAvailable() {
        return foreground;
    }

    /**
     * Unregistering first means repeated calls register the single instance once, not twice.
     */
    static void registerCallbacks(final Context context) {
        final Application application = (Application) context.getApplicationContext();
        application.unregisterActivityLifecycleCallbacks(INSTANCE);
        application.unregisterComponentCallbacks(INSTANCE);
        application.registerActivityLifecycleCallbacks(INSTANCE);
        application.registerComponentCallbacks(INSTANCE);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        final String hash = "[LifeCycleCallback_DBG] onActivityCreated: " + activity.getClass().getName() + " onCreate";
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        final String hash = "[LifeCycleCallback_DBG] onActivityDestroyed: " + activity.getClass().getName() + " onDestroy";
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        final String hash = "[LifeCycleCallback_DBG] onActivityPaused: " + activity.getClass().getName() + " onPause";
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        final String hash = "[LifeCycleCallback_DBG] onActivityResumed: " + activity.getClass().getName() + " onResume";

        //ConfigureChangeがあった場合の処理
        if(!configChanging) {
            final String flagMessage = "[LifeCycleCallback_DBG] mKillFlag: " + killFlag;

            // The preference is still true when the previous process ended without logging a
            // background event, so that session is reported as terminated.
            if(killFlag) {
                if(PreferenceStore.readBoolean(activity, "popinfo_session_start")) {
                    EventTracking.addEventTracking(activity, "_S.app.terminate", null);
                }
            }

            killFlag = false;
            PreferenceStore.writeBoolean(activity, "popinfo_session_start", true);

            // Moving from screen A to screen B resumes B before A stops, so neither event fires.
            // Leaving the app from B stops B, which matches the last name, so background is
            // logged, and coming back to B logs active again. The first resume in a process, with
            // no last name yet, also logs active.
            if (lastActivityName == null || lastActivityName.equals(activity.getClass().getName())) {
                EventTracking.addEventTracking(activity, "_S.app.active", null);
            }
            lastActivityName = activity.getClass().getName();
            foreground = true;
        } else {
            // This resume belongs to the activity recreated after a configuration change, so it
            // does not start a new session; the flag is cleared for the next resume.
            configChanging = false;
        }

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        final String hash = "[LifeCycleCallback_DBG] onActivitySaveInstanceState: " + activity.getClass().getName() + " onSaveInstanceState";
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        final String hash = "[LifeCycleCallback_DBG] onActivityStarted: " + activity.getClass().getName() + " onStart";
    }

    @Override
    public final void onActivityStopped(Activity activity)  {
        final String hash = "[LifeCycleCallback_DBG] onActivityStopped: " + activity.getClass().getName() + " onStop";

        //ConfigureChangeがあった場合の処理
        if (activity.isChangingConfigurations()) {
            configChanging = true;
        } else if (!configChanging) {
            // Only the screen that was last resumed counts, because its stop means no other screen
            // of the app came to the front.
            if (activity.getClass().getName().equals(lastActivityName)) {
                EventTracking.addEventTracking(activity, "_S.app.background", null);
                PreferenceStore.writeBoolean(activity, "popinfo_session_start", false);
                foreground = false;
            }
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        final String hash = "[LifeCycleCallback_DBG] onConfigurationChanged:" + "orientation:" + newConfig.orientation;

        /** 画面の向きが変更された場合 **/
        if(newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
        }
    }

    @Override
    public final void onLowMemory() { }

}
