/*
 * Passes a stored name and two actions to updateMessageState when invoked, and both actions must
 * be non-null or the call throws first.
 */
package app.home3

import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import notifications.NotificationListAction

class NotificationLoadCallback(
    private val viewModel: NotificationListViewModel,
    private val name: String,
    private val onSuccess: NotificationListAction?,
    private val onFailure: NotificationListAction?
) : Function0<Unit> {
    override fun invoke() {
        viewModel.updateMessageState(name, onSuccess!!, onFailure!!)
    }
}
