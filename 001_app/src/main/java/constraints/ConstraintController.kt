package constraints

import app.core.WorkSpec
import trackers.ConstraintTracker

abstract class ConstraintController(val tracker: ConstraintTracker) {
    abstract fun isWorkSpecConstrained(workSpec: WorkSpec): Boolean

    /**
     * value is the tracker's reported state; true means the constraint is not yet met.
     */
    abstract fun isConstrained(value: Any?): Boolean

    abstract val schedulerLimit: Int
}
