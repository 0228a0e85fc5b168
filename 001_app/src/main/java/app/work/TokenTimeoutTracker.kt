package app.work

import app.core.DataHolder
import app.dispatch2.DispatchRunnable
import app.libraries.VersionRegistry
import app.runtime.StartStopToken
import b2.A_2
import com.google.android.gms.internal.measurement.b1_2
import com.google.android.gms.internal.measurement.j1_2
import java.util.concurrent.TimeUnit
import u2.W_2
import u2.l0_2
import u2.r1_2
import u2.v_2

/**
 * Each constructor gives the fields a different role. pending is a token map or a store; lock,
 * launcher and scheduler are a monitor, lists, a client or preference keys. Call only the methods
 * matching the constructor used.
 */
class TokenTimeoutTracker {

        private val pending: Any
        private var lock: Any? = null
        private var limit: Long = 0L
        private var scheduler: Any? = null
        private var launcher: Any? = null

        /**
         * Leaves lock and launcher null and limit at 0. tryAddEvent creates the lists and uses
         * limit as the running size.
         */
        constructor(store: r1_2) { this.pending = store }

        // Tracks started tokens and posts a timeout runnable for each of them
        constructor(runnableScheduler: VersionRegistry, launcher: DataHolder) {
                val timeoutMillis = TimeUnit.MINUTES.toMillis(90L) // Default timeout is 90 minutes
                this.scheduler = runnableScheduler
                this.launcher = launcher
                this.limit = timeoutMillis
                // Every access to the pending map synchronizes on this object.
                this.lock = Any()
                this.pending = LinkedHashMap<StartStopToken, Runnable>()
        }

        // Health monitor that keeps its state under the given preference keys
        constructor(store: W_2, durationMs: Long) {
                this.pending = store
                A_2.e("health_monitor")
                A_2.b(durationMs > 0)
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
                if (scheduledRunnable != null) { val versionRegistry = scheduler as VersionRegistry
                        versionRegistry.handler.removeCallbacks(scheduledRunnable)
                }
        }

        // Posts a timeout runnable for the token after the configured delay
        fun schedule(token: StartStopToken) { val historyCleanupTask = DispatchRunnable(this, 6, token)

                // The map entry is written before posting, so cancel can find the runnable as soon
                // as it is queued.
                synchronized(lock!!) { (pending as LinkedHashMap<StartStopToken, Runnable>)[token] = historyCleanupTask
                }

                val versionRegistry = scheduler as VersionRegistry
                val delay = limit
                versionRegistry.handler.postDelayed(historyCleanupTask, delay)
        }

        fun setClient(client: j1_2) { this.scheduler = client
        }

        // Adds the event to the batch when it falls in the same hour and stays within the size limit;
        // returns whether the batch can take more events
        fun tryAddEvent(timestamp: Long, event: b1_2): Boolean {
                // Created lazily on the first event.
                if (lock == null) { lock = ArrayList<b1_2>()
                }
                if (launcher == null) { launcher = ArrayList<Long>()
                }

                val eventList = lock as ArrayList<b1_2>
                // Compares whole hours since the epoch: timestamps of 3600000 and 7199999 ms both
                // give hour 1. An empty batch always accepts the event.
                if (eventList.isEmpty() || eventList[0].C() / 1000L / 60L / 60L == event.C() / 1000L / 60L / 60L) { val newAccumulatedSize = limit + event.a(null)

                        val store = pending as r1_2
                        store.S()

                        // Rejects the event once the accumulated size would reach the configured maximum
                        if (newAccumulatedSize < Math.max(0, v_2.j.a(null) as Int)) { limit = newAccumulatedSize
                                eventList.add(event)
                                (launcher as ArrayList<Long>).add(timestamp)

                                store.S()
                                // Return true if the batch contains fewer events than the maximum limit
                                return eventList.size < Math.max(1, v_2.k.a(null) as Int)
                        } else { return false }
                } else {
                        return false
                }
        }

        // Clears the count and value keys and stores the current time under the start key
        fun storeLastRun() { val storeContainer = pending as W_2
                storeContainer.l()
                (storeContainer.a as l0_2).n.javaClass

                val currentTimeMillis = System.currentTimeMillis()
                val editor = storeContainer.u().edit()

                // The keys come from the health monitor constructor. Any other instance fails
                // these casts.
                editor.remove(launcher as String)
                editor.remove(lock as String)
                editor.putLong(scheduler as String, currentTimeMillis)
                editor.apply()
        }
}
