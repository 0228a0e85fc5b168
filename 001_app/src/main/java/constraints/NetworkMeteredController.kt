/*
 * Applies to work specs that require a METERED network. Such work counts as constrained while the
 * tracked ConstraintState is disconnected or not metered. The value must be a non-null
 * ConstraintState, or the cast or the !! throws.
 */
package constraints

import androidx.work.Logger
import androidx.work.NetworkType
import app.core.WorkSpec
import app.work.constraints.ConstraintState
import trackers.ConstraintTracker

class NetworkMeteredController(tracker: ConstraintTracker) : ConstraintController(
    tracker
) {
    override fun isWorkSpecConstrained(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType === NetworkType.METERED
    }

    override fun isConstrained(value: Any?): Boolean {
        val state = value as ConstraintState?
        return !state!!.isConnected || !state.isMetered
    }

    override val schedulerLimit: Int
        get() = 7

    companion object {
        private val TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
