/*
 * Lets other code close activities as they come to the foreground. Setting finishOnResume makes
 * each resumed activity finish itself, and creating any activity clears the flag first.
 */
package app.image

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityFinisher : Application.ActivityLifecycleCallbacks {
    companion object {
        // When set, the next resumed activity finishes itself
        @JvmField
        var finishOnResume = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        finishOnResume = false
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        // The flag is not cleared here, so every activity resumed while it stays set finishes, not
        // only the first.
        if (finishOnResume) activity.finish()
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
