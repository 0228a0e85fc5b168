package app.home.base

import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import jp.co.lantera.ui.viewmodel.MySSDialogViewModel

/**
 * Retry action of an error event: kind 13 loads the station again in the my-SS dialog; the
 * callback form reruns the station finder's load with the same callback.
 */
class AllReadClickAction(
    private val target: Any,
    private val kind: Int,
    private val argument: Any?,
) : () -> Unit {

    constructor(viewModel: EvveFenViewModel, callback: () -> Unit) : this(viewModel, 0, callback)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            13 -> (target as MySSDialogViewModel).loadSs(argument as String)
            else -> (target as EvveFenViewModel).launchWithCallback(argument as () -> Unit)
        }
    }
}
