/*
 * One controller class covers several constraints, chosen by an integer mode that is fixed at
 * construction. Mode 0 is battery-not-low, 1 is storage-not-low (set by the StorageNotLowTracker
 * constructor), 2 is a connected network, 3 is an unmetered network, and any other value is device
 * idle. Both checks and schedulerLimit switch on that mode.
 */
package constraints

import android.os.Build
import androidx.work.NetworkType
import app.core.WorkSpec
import app.work.constraints.ConstraintState
import trackers.ConstraintTracker
import trackers.StorageNotLowTracker

class MultiConstraintController : ConstraintController {
    private val mode: Int
    override val schedulerLimit: Int

    constructor(tracker: ConstraintTracker, mode: Int) : super(tracker) {
        this.mode = mode
        // Mode 2 or 3 gives 7 and mode 4 gives 9. Anything else passed to this constructor, 0 and
        // 1 included, gives 6.
        schedulerLimit = when (mode) {
            2, 3 -> {
                7
            }
            4 -> {
                9
            }
            else -> {
                6
            }
        }
    }

    constructor(tracker: StorageNotLowTracker) : super(tracker) {
        mode = 1
        schedulerLimit = 5
    }

    override fun isWorkSpecConstrained(workSpec: WorkSpec) =
        when (mode) {
            0 -> workSpec.constraints.batteryNotLow
            1 -> workSpec.constraints.storageNotLow
            2 -> workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED
            3 -> {
                val type = workSpec.constraints.requiredNetworkType
                // TEMPORARILY_UNMETERED counts only on API 30 and later. On older devices only
                // UNMETERED matches.
                type == NetworkType.UNMETERED ||
                    Build.VERSION.SDK_INT >= 30 && type == NetworkType.TEMPORARILY_UNMETERED
            }
            else -> workSpec.constraints.deviceIdle
        }

    override fun isConstrained(value: Any?) =
        when (mode) {
            // For the boolean modes, the tracked value says whether the condition holds, so true
            // means not constrained. A null or non-Boolean value makes the cast throw.
            0, 1 -> !(value as Boolean)
            2 -> {
                val state = (value as ConstraintState)
                !state.isConnected || !state.isValidated
            }
            3 -> {
                val state = (value as ConstraintState)
                !state.isConnected || state.isMetered
            }
            else -> !(value as Boolean)
        }
}
