/*
 * Row tap handler that disables the tapped view first, then runs the dialog's firstAction,
 * secondAction or thirdAction for mode 0, 1 or any other mode.
 */
package app.home2

import android.view.View

class ViewClickHandler(
    private val owner: PointSelectDialogFragment,
    private val mode: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        view.setEnabled(false)
        when (mode) {
            0 -> owner.firstAction.invoke()
            1 -> owner.secondAction.invoke()
            else -> owner.thirdAction.invoke()
        }
    }
}
