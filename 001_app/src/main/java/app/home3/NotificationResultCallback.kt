/*
 * Handles the outcome of a message load after clearing loading. Kind 0 expects a list of strings
 * and passes it to the success callback. Any other kind expects a Throwable and emits an
 * ErrorState.
 */
package app.home3

import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import notifications.NotificationListCallback

class NotificationResultCallback(
    private val viewModel: NotificationListViewModel,
    private val onSuccess: NotificationListCallback,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val list = arg as List<String?>
                viewModel.loading.value = false
                onSuccess.invoke(list)
            }
            else -> {
                val err = arg as Throwable
                viewModel.loading.value = false
                // The retry loads the messages again with the same success callback.
                viewModel.eventChannel.tryEmit(ErrorState(err) {
                    viewModel.loadMessages(onSuccess)
                })
            }
        }
    }
}
