/*
 * Base for Hilt-injected activities that also carry tracing hooks. It pins the font scale of the
 * base context to 1.0, builds the Hilt component lazily under a lock, supplies Hilt's view-model
 * factory, and reports start and stop to the application state monitor. On resume, when
 * AppPreferences.tsid is set, it runs checkFirstRun, which fetches user info only if the FIRSTRUN
 * preference is true. The overlay and container fields are shared with ViewAttachRunnable, which
 * adds or removes the loading overlay. hideOverlay decrements pendingCount and asks for removal
 * once the count is zero or below.
 */
package app.webview

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.tracing.Trace
import app.api.UserInfoApiConfig
import app.callbacks.LambdaDispatcher
import app.callbacks2.ContextAvailableDispatcher
import app.engagement.AppPreferences
import app.coupon2.LoadingOverlayView
import app.util.AppUtils
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

abstract class BaseActivity :
    AppCompatActivity(),
    GeneratedComponentManager<Any>,
    TraceFieldInterface {
    /**
     * Volatile pairs with the locked double check in generatedComponent() so other threads see the created manager.
     */
    @Volatile
    var componentManager: ActivityComponentManager? = null
    /**
     * Loading overlay currently attached to container, or null when none is attached;
     * ViewAttachRunnable sets and clears it.
     */
    var overlay: LoadingOverlayView? = null
    var container: ViewGroup? = null
    /**
     * Count of outstanding overlay requests. hideOverlay removes the overlay at zero or below, so
     * a count that has gone negative still removes it.
     */
    var pendingCount = 0
    val lock = Any()
    var injected = false

    init {
        // The listener is registered in the constructor so that it is in place before onCreate
        // makes the context available.
        addOnContextAvailableListener(
            ContextAvailableDispatcher(
                this,
                1
            )
        )
    }

    /**
     * Empty hook required by TraceFieldInterface; the trace passed in is not stored.
     */
    final override fun _nr_setTrace(trace: Trace?) {}

    override fun attachBaseContext(newBase: Context) {
        // Ignore the system font size setting
        val originalConfig = newBase.resources.configuration
        // The copy leaves the incoming configuration unchanged, and only the copy gets fontScale
        // 1.0.
        val updatedConfig = Configuration(originalConfig).apply {
            fontScale = 1.0f
        }
        val wrappedContext = newBase.createConfigurationContext(updatedConfig)
        super.attachBaseContext(wrappedContext)
    }

    final override fun generatedComponent(): Any {
        // The unlocked first check skips locking once the manager exists. The second check inside
        // the lock stops two threads from each creating a manager.
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    /**
     * Both conditions must hold. FIRSTRUN defaults to false when it is absent, so a device with no
     * stored flag makes no request.
     */
    fun checkFirstRun() {
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(
                    "FIRSTRUN", false
                ) && AppPreferences.tsid != null
        ) {
            AppUtils.execute(
                UserInfoApiConfig(),
                LambdaDispatcher(8, this)::invoke
            )

        }
    }

    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
            val default = super.defaultViewModelProviderFactory
            // Hilt's factory over the view models of this activity's component (ActivityComponentImpl).
            return DefaultViewModelFactories.getActivityFactory(this, default)
        }

    fun hideOverlay() {
        pendingCount--
        if (pendingCount <= 0)
            // runOnUiThread runs the removal at once when called on the UI thread and otherwise
            // posts it there.
            runOnUiThread(ViewAttachRunnable(this, 0))
    }

    override fun onResume() {
        super.onResume()
        if (AppPreferences.tsid != null) {
            checkFirstRun()
        }

    }

    final override fun onStart() {
        super.onStart()
        ApplicationStateMonitor.getInstance().activityStarted()
    }

    final override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

}
