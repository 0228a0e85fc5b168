/*
 * Retry callback that reruns the view model's shop search for the stored code.
 */
package app.home3

import jp.co.lantera.ui.viewmodel.EvveFenViewModel

class EvveFenErrorAction(
    private val model: EvveFenViewModel,
    private val sCode: String
) :
    Function0<Unit> {
    override fun invoke() {
        EvveFenViewModel.searchShops(model, sCode)
    }
}
