/*
 * Schedules work specs only inside the main process, choosing one of three paths for each enqueued
 * spec. A spec whose next run lies in the future gets a delayed runnable on the
 * DelayedWorkTracker's handler. A spec needing scheduling gets a constraint-tracking job, unless
 * constraints.c is set or constraints.h is non-empty. Any other spec starts at once with a fresh
 * token. Started tokens get a timeout and are stopped through the work launcher when cancelled or
 * when their constraints stop being met; attempt records and constraint jobs are only touched
 * under lock.
 */
package app.work

import android.content.Context
import android.text.TextUtils
import androidx.work.A_2
import androidx.work.b_2
import androidx.work.s_2
import app.core.ComponentState
import app.core.DataHolder
import app.core.DispatcherHolder
import app.core.WorkGenerationId
import app.core.WorkSpec
import app.executor.TaskExecutor
import app.jobs.IndexedRunnable
import app.libraries.VersionRegistry
import app.process.ProcessNameProvider
import app.runtime.ExecutionListener
import app.runtime.Scheduler
import app.runtime.WorkProcessor
import app.runtime.WorkSpecUtils
import app.tasks.StartWorkTask
import app.work.constraints.ConstraintState
import app.work.constraints.ConstraintTrackers
import app.work.constraints.ConstraintsMet
import app.work.constraints.ConstraintsNotMet
import app.work.constraints.WorkConstraintsListener
import com.google.firebase.messaging.z_2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job

class GreedyWorkScheduler(
        private val context: Context,
        private val configuration: b_2,
        handlerSource: z_2,
        private val processor: WorkProcessor,
        private val workLauncher: DataHolder,
        private val taskExecutor: TaskExecutor
) : Scheduler, WorkConstraintsListener, ExecutionListener {

        /**
         * Set on the first cancelWork or schedule call by comparing the current process name with
         * the application's process name, then cached.
         */
        private var isMainProcess: Boolean? = null
        private val workStore = ComponentState(4)
        private val handlerScheduler: VersionRegistry
        /**
         * One constraint-tracking job per generation id; a spec that already has a job is not
         * tracked twice.
         */
        private val workJobs = HashMap<WorkGenerationId, Job>()
        private val lock = Any()
        private val delayedHandler: DelayedWorkTracker
        private val timeouts: TokenTimeoutTracker
        /**
         * For each generation id, the run attempt count and wall-clock time when schedule first
         * saw the spec, used to push back specs that keep retrying.
         */
        private val attemptTimes = HashMap<WorkGenerationId, AttemptRecord>()
        /**
         * Makes registration as the processor's execution listener happen once, on the first call
         * from the main process.
         */
        private var registered = false

        /**
         * The timeout tracker uses the same runnable scheduler as the delayed tracker, with its
         * default 90-minute limit.
         */
        init { this.handlerScheduler = VersionRegistry(handlerSource)
                val clock = configuration.c
                this.delayedHandler = DelayedWorkTracker(this, configuration.f, clock)
                this.timeouts = TokenTimeoutTracker(configuration.f, workLauncher)
        }

        override fun cancelWork(workSpecId: String) { if (isMainProcess == null) { val processName = ProcessNameProvider.currentProcessName()
                        configuration.javaClass
                        isMainProcess = (processName == context.applicationInfo.processName)
                }

                // Outside the main process both cancelWork and schedule return without doing
                // anything.
                if (!isMainProcess!!) { s_2.a().javaClass
                        return
                }

                if (!registered) { processor.addExecutionListener(this)
                        registered = true
                }

                s_2.a().javaClass

                // 2. Clear the delayed runnable for this specific work spec
                val delayTracker = delayedHandler
                // Only the runnable mapped to this id is removed from the handler; a missing entry
                // means nothing was pending.
                val delayRunnable = delayTracker.runnables.remove(workSpecId)
                if (delayRunnable != null) { delayTracker.scheduler.handler.removeCallbacks(delayRunnable)
                }

                // 3. Remove and process the associated tokens
                val cancelledTokens = workStore.removeByWorkSpecId(workSpecId)
                // Every token stored for this work spec id is removed and its timeout cancelled,
                // then it is passed to workLauncher.enqueueWork with -512.
                for (token in cancelledTokens) { timeouts.cancel(token)
                        workLauncher.javaClass

                        workLauncher.enqueueWork(token, -512)
                }
        }

        // Public facing method implementor: Enqueues a list of WorkSpec objects to be scheduled
        override fun schedule(vararg workSpecs: WorkSpec) { if (isMainProcess == null) { val processName = ProcessNameProvider.currentProcessName()
                        configuration.javaClass
                        isMainProcess = (processName == context.applicationInfo.processName)
                }

                if (!isMainProcess!!) { s_2.a().javaClass
                        return
                }

                if (!registered) { processor.addExecutionListener(this)
                        registered = true
                }

                // List of work specs ready to be monitored for immediate constraint satisfaction
                val readyToMonitor = HashSet<WorkSpec>()
                // List of string IDs corresponding to the ready work specs
                val startedWorkIds = HashSet<String>()

                for (workSpec in workSpecs) { val workId = WorkSpecUtils.generationalId(workSpec)

                        // Specs whose generation id already holds a token were started by this
                        // scheduler and are skipped.
                        if (!workStore.contains(workId)) { val currentTimeMillis: Long

                                synchronized(lock) {
                                        val workId2 = WorkSpecUtils.generationalId(workSpec)
                                        var record = attemptTimes[workId2]

                                        // The first time a generation id is seen, its current
                                        // attempt count and the current time are stored; later
                                        // calls reuse that record.
                                        if (record == null) { val attemptCount = workSpec.runAttemptCount
                                                configuration.c.javaClass
                                                val firstSeenMillis = System.currentTimeMillis()
                                                record = AttemptRecord(attemptCount, firstSeenMillis)
                                                attemptTimes[workId2] = record
                                        }

                                        val startMillis = record.startMillis

                                        // Every attempt beyond the first five since tracking began
                                        // adds 30 seconds to the earliest start time
                                        val normalCount = Math.max(workSpec.runAttemptCount - record.attempts - 5, 0)

                                        // Example: a record made at T with 2 attempts and a spec
                                        // now at 10 attempts gives max(10 - 2 - 5, 0) = 3, so the
                                        // earliest start is T + 90000 ms.
                                        currentTimeMillis = startMillis + (30 * 1000L * normalCount)
                                }

                                // The spec's own next run time wins when it is later than this
                                // throttled start.
                                val nextRunTime = Math.max(workSpec.calculateNextRunTime(), currentTimeMillis)
                                configuration.c.javaClass
                                val nowMillis = System.currentTimeMillis()

                                // Specs in any state other than ENQUEUED are ignored.
                                if (workSpec.state == A_2.ENQUEUED) { if (nowMillis < nextRunTime) { val tracker = delayedHandler
                                                val r = IndexedRunnable(tracker, workSpec, 7, false)

                                                // Putting the new runnable under the spec id
                                                // replaces any earlier one, and that earlier
                                                // callback is removed so only the newest stays
                                                // posted.
                                                val existingRunnable = tracker.runnables.put(workSpec.id, r)
                                                val registry = tracker.scheduler

                                                if (existingRunnable != null) { registry.handler.removeCallbacks(existingRunnable)
                                                }

                                                tracker.clock.javaClass
                                                // The delay comes from a fresh clock read, so it is
                                                // the time left until nextRunTime.
                                                val delay = nextRunTime - System.currentTimeMillis()

                                                registry.handler.postDelayed(r, delay)

                                        } else if (workSpec.requiresScheduling()) { val constraints = workSpec.constraints

                                                // Specs with constraints.c set or a non-empty
                                                // constraints.h are only logged and not scheduled
                                                // here.
                                                if (constraints.c) { s_2.a().javaClass
                                                        workSpec.toString()
                                                } else if (!constraints.h.isEmpty()) { s_2.a().javaClass
                                                        workSpec.toString()
                                                } else { readyToMonitor.add(workSpec)
                                                        startedWorkIds.add(workSpec.id)
                                                }
                                        } else { val generationId = WorkSpecUtils.generationalId(workSpec)

                                                // Direct start: a token is created for the
                                                // generation id and its timeout posted, then a
                                                // StartWorkTask runs on the launcher's secondary
                                                // executor with the launcher's primary processor.
                                                if (!workStore.contains(generationId)) { s_2.a().javaClass

                                                        workStore.javaClass
                                                        val token = workStore.tokenFor(WorkSpecUtils.generationalId(workSpec))

                                                        timeouts.schedule(token)
                                                        workLauncher.javaClass
                                                        val processor = workLauncher.primary

                                                        val m2 = StartWorkTask(processor as WorkProcessor, token, null)

                                                        (workLauncher.secondary as TaskExecutor).execute(m2)
                                                }
                                        }
                                }
                        }
                }

                // The check and insert into workJobs share the lock with the removal in
                // onExecuted.
                synchronized(lock) {
                        if (!readyToMonitor.isEmpty()) { val joinedIds = TextUtils.join(",", startedWorkIds)
                                s_2.a().javaClass

                                for (readySpec in readyToMonitor) { val workId = WorkSpecUtils.generationalId(readySpec)

                                        if (!workJobs.containsKey(workId)) { val dispatcher = (taskExecutor as DispatcherHolder).dispatcher
                                                // The job runs on the task executor's dispatcher,
                                                // with this object as its constraints listener.
                                                val job = ConstraintTrackers.createConstraintsTracker(handlerScheduler, readySpec, dispatcher as CoroutineDispatcher, this)

                                                workJobs[workId] = job
                                        }
                                }
                        }
                }
        }

        // ExecutionListener implementation: Invoked when a task completes running
        override fun onExecuted(workGenerationId: WorkGenerationId, needsReschedule: Boolean) { val token = workStore.remove(workGenerationId)

                // A finished generation loses its token and pending timeout, then its constraint
                // job is cancelled.
                if (token != null) { timeouts.cancel(token)
                }

                val job: Job?
                synchronized(lock) { job = workJobs.remove(workGenerationId)
                }

                if (job != null) { s_2.a().javaClass
                        workGenerationId.toString()
                        job.cancel(null)
                }

                // When no reschedule is needed, the attempt record is dropped, so the next
                // schedule of that id starts its throttle count afresh; a rescheduled spec keeps
                // its record and its delay keeps growing.
                if (!needsReschedule) { synchronized(lock) { attemptTimes.remove(workGenerationId)
                        }
                }
        }

        // Invoked when constraints change for a WorkSpec being tracked
        override fun onConstraintsChanged(workSpec: WorkSpec, constraints: ConstraintState) { val workId = WorkSpecUtils.generationalId(workSpec)

                // When constraints are met, the spec starts the same way as the direct path in
                // schedule, unless it already has a token.
                if (constraints is ConstraintsMet) { if (!workStore.contains(workId)) { s_2.a().javaClass
                                workId.toString()

                                val token = workStore.tokenFor(workId)

                                timeouts.schedule(token)
                                workLauncher.javaClass
                                val processor = workLauncher.primary

                                val m2 = StartWorkTask(processor as WorkProcessor, token, null)

                                (workLauncher.secondary as TaskExecutor).execute(m2)
                        }
                } else { s_2.a().javaClass
                        workId.toString()

                        // Any other state stops a started spec: its token is removed and its
                        // timeout cancelled, and the reason from ConstraintsNotMet goes to
                        // enqueueWork; the cast throws if the state is neither kind.
                        val tokenToStop = workStore.remove(workId)

                        if (tokenToStop != null) { timeouts.cancel(tokenToStop)
                                val reason = (constraints as ConstraintsNotMet).reason
                                workLauncher.javaClass
                                workLauncher.enqueueWork(tokenToStop, reason)
                        }
                }
        }

        override fun isConstrained(): Boolean { return false
        }

        companion object { init { s_2.b("GreedyScheduler")
                }
        }
}
