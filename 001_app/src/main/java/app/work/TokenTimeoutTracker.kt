package app.work

import android.content.SharedPreferences
import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import app.core.DataHolder
import app.dispatch2.DispatchRunnable
import com.google.android.gms.common.internal.Preconditions
import java.util.concurrent.TimeUnit

/**
 * Each constructor gives the fields a different role. pending is a token map or a preference store;
 * lock, launcher and scheduler are a monitor, a work launcher, a scheduler or preference keys. Call only the methods
 * matching the constructor used.
 */
class TokenTimeoutTracker {

        private val pending: Any
        private var lock: Any? = null
        private var limit: Long = 0L
        private var scheduler: Any? = null
        var launcher: Any? = null

        // Tracks started tokens and posts a timeout runnable for each of them
        constructor(runnableScheduler: RunnableScheduler, launcher: DataHolder) {
                val timeoutMillis = TimeUnit.MINUTES.toMillis(90L) // Default timeout is 90 minutes
                this.scheduler = runnableScheduler
                this.launcher = launcher
                this.limit = timeoutMillis
                // Every access to the pending map synchronizes on this object.
                this.lock = Any()
                this.pending = LinkedHashMap<StartStopToken, Runnable>()
        }

        // Health monitor that keeps its state under the given preference keys
        constructor(store: SharedPreferences, durationMs: Long) {
                this.pending = store
                Preconditions.checkNotEmpty("health_monitor")
                Preconditions.checkArgument(durationMs > 0)
                this.scheduler = "health_monitor:start"
                this.launcher = "health_monitor:count"
                this.lock = "health_monitor:value"
                this.limit = durationMs
        }

        // Removes the pending timeout runnable of the token
        fun cancel(token: StartStopToken) { val scheduledRunnable = synchronized(lock!!) { (pending as LinkedHashMap<StartStopToken, Runnable>).remove(token)
                }

                // The map removal happens under the lock and the handler removal outside it. A
                // token that was never scheduled does nothing.
                if (scheduledRunnable != null) { val versionRegistry = scheduler as RunnableScheduler
                        versionRegistry.cancel(scheduledRunnable)
                }
        }

        // Posts a timeout runnable for the token after the configured delay
        fun schedule(token: StartStopToken) { val historyCleanupTask = DispatchRunnable(this, 6, token)

                // The map entry is written before posting, so cancel can find the runnable as soon
                // as it is queued.
                synchronized(lock!!) { (pending as LinkedHashMap<StartStopToken, Runnable>)[token] = historyCleanupTask
                }

                val versionRegistry = scheduler as RunnableScheduler
                val delay = limit
                versionRegistry.scheduleWithDelay(delay, historyCleanupTask)
        }

        // Clears the count and value keys and stores the current time under the start key
        fun storeLastRun() { val storeContainer = pending as SharedPreferences

                val currentTimeMillis = System.currentTimeMillis()
                val editor = storeContainer.edit()

                // The keys come from the health monitor constructor. Any other instance fails
                // these casts.
                editor.remove(launcher as String)
                editor.remove(lock as String)
                editor.putLong(scheduler as String, currentTimeMillis)
                editor.apply()
        }
}
