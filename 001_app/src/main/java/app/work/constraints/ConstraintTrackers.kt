/*
 * Watches the constraints of one work spec on a background job and reports their combined state to
 * a listener. Each controller that constrains the spec becomes a callback flow. The flows are
 * merged into a single state, either the first unmet one or ConstraintsMet, and only changes in
 * that state reach the collector. Cancelling the returned job stops the tracking.
 */
package app.work.constraints

import androidx.work.Logger
import app.core.WorkSpec
import app.libraries.VersionRegistry
import constraints.ConstraintListenerTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

object ConstraintTrackers {

    init {
        Logger.tagWithPrefix("WorkConstraintsTracker")
    }

    @JvmStatic
    fun VersionRegistry.createConstraintsTracker(spec: WorkSpec, dispatcher: CoroutineDispatcher, listener: ConstraintsListener): Job {
        return Job().also { job ->
            CoroutineScope(dispatcher.plus(job)).launch {
                val controller = this@createConstraintsTracker.controllers.filter { it.isWorkSpecConstrained(spec) }
                val clones = controller.map { callbackFlow(ConstraintListenerTask(it)) }
                val searches = clones.toList().toTypedArray()
                // A combined state is produced only after every flow has emitted at least once,
                // and again whenever any flow emits.
                val tasks = combineTransform(*searches) { states -> constraintSearch(this, states) }
                val sources = tasks.distinctUntilChanged()
                sources.collect(ConstraintsStateCollector(listener, spec))
            }
        }
    }

    const val DEFAULT_STATE = 0x0
}
