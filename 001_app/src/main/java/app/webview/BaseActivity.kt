package app.webview

import android.content.Context
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.tracing.Trace
import app.api.UserInfoApiConfig
import app.callbacks.LambdaDispatcher
import app.callbacks2.ContextAvailableDispatcher
import app.di.ActivityComponentImpl
import app.engagement.AppPreferences
import app.coupon2.LoadingOverlayView
import app.network.ApiClient
import app.prefs.PreferenceUtils

abstract class BaseActivity :
    h.g_2(),
    C4.b_2,
    TraceFieldInterface {
    /**
     * Volatile pairs with the locked double check in b() so other threads see the created manager.
     */
    @Volatile
    var componentManager: A4.b_2? = null
    var overlay: LoadingOverlayView? = null
    var container: ViewGroup? = null
    /**
     * Counts open overlay requests; the overlay is removed only when this reaches zero or below.
     */
    var pendingCount = 0
    val lock = Any()
    var injected = false

    /**
     * Registered in init so the listener is in place before the context becomes available.
     */
    init {
        addOnContextAvailableListener(
            ContextAvailableDispatcher(
                this,
                1
            )
        )
    }

    final override fun _nr_setTrace(trace: Trace?) {}

    override fun attachBaseContext(newBase: Context) {
        // Ignore the system font size setting
        val originalConfig = newBase.resources.configuration
        val updatedConfig = Configuration(originalConfig).apply {
            fontScale = 1.0f
        }
        // The configured context must reach super here, before any resources are read, for the
        // scale to apply.
        val wrappedContext = newBase.createConfigurationContext(updatedConfig)
        super.attachBaseContext(wrappedContext)
    }

    /**
     * The lock is taken only while the manager is null; the second check stops two threads both
     * creating one.
     */
    final override fun b(): Any {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = A4.b_2(this)
                }
            }
        }
        return componentManager!!.b()
    }

    /**
     * FIRSTRUN defaults to false, so user info is requested only once it is set and a tsid exists.
     */
    fun checkFirstRun() {
        if (PreferenceUtils.getPreferences(this)
                .getBoolean(
                    "FIRSTRUN", false
                ) && AppPreferences.getTsid() != null
        ) {
            ApiClient.getUserInfo(
                UserInfoApiConfig(),
                LambdaDispatcher(8, this)
            )

        }
    }

    final override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        val default = super.getDefaultViewModelProviderFactory()
        // Throws ClassCastException if the component found for this activity is not
        // ActivityComponentImpl.
        val unwrapped = b1.f_2.h(
            z4.a_2::class.java,
            this
        ) as ActivityComponentImpl
        val viewModelFactories =
            unwrapped.a()

        return z4.f_2(
            viewModelFactories.b,
            default,
            viewModelFactories.c
        )
    }

    fun hideOverlay() {
        // With two pending requests, two calls are needed before the overlay goes.
        pendingCount--
        if (pendingCount <= 0)
            // The view change is posted to the UI thread, so callers may be on any thread.
            runOnUiThread(ViewAttachRunnable(this, 0))
    }

    override fun onResume() {
        super.onResume()
        // checkFirstRun tests the tsid again; this check only skips the preference read.
        if (AppPreferences.getTsid() != null) {
            checkFirstRun()
        }

    }

    final override fun onStart() {
        super.onStart()
        // Each start is paired with a stop report below; both are final so subclasses cannot skip
        // them.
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
