/*
 * Registers a ConstraintListener on the controller's tracker so that updates reach the given flow.
 * It then suspends in ResultUtils.awaitClose with an AllReadClickAction built from the controller,
 * 9 and that listener.
 */
package constraints

import app.callbacks.ConstraintUpdate
import app.home.base.AllReadClickAction
import util.ResultUtils

class ConstraintListenerTask(val controller: ConstraintController) {
    suspend operator fun invoke(flow: ConstraintUpdate) {
        val listener = ConstraintListener(controller = controller, flowCollector = flow)
        controller.tracker.addListener(listener)
        ResultUtils.awaitClose(flow, AllReadClickAction(controller, 9, listener))
    }
}
