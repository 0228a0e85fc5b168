/*
 * Applies to work specs that require a NOT_ROAMING network. Such work counts as constrained while
 * the tracked ConstraintState is disconnected or roaming. The value must be a non-null
 * ConstraintState, or the cast or the !! throws.
 */
package constraints

import androidx.work.Logger
import androidx.work.NetworkType
import app.core.WorkSpec
import app.work.constraints.ConstraintState
import trackers.ConstraintTracker

class NetworkNotRoamingController(tracker: ConstraintTracker) : ConstraintController(
    tracker
) {
    override fun isWorkSpecConstrained(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType === NetworkType.NOT_ROAMING
    }

    override fun isConstrained(value: Any?): Boolean {
        val state = value as ConstraintState?
        return !state!!.isConnected || !state.isNotRoaming
    }

    override val schedulerLimit: Int
        get() = 7

    companion object {
        private val TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
