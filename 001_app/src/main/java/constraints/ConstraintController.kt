/*
 * Base class that pairs a constraint tracker with two checks: whether a work spec uses the
 * constraint, and whether a tracked value blocks that work.
 */
package constraints

import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec

abstract class ConstraintController(val tracker: ConstraintTracker<*>) {
    abstract fun isWorkSpecConstrained(workSpec: WorkSpec): Boolean

    abstract fun isConstrained(value: Any?): Boolean

    abstract val schedulerLimit: Int
}
