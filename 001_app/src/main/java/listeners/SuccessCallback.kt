package listeners

import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import notifications.NotificationListAction

/**
 * お知らせの既読の更新が終わったとき（kind 14）：読み込み中を終え、onSuccess を呼ぶ。
 */
class SuccessCallback(
    private val viewModel: NotificationListViewModel,
    private val kind: Int,
    private val onSuccess: NotificationListAction,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        viewModel.loading.value = false
        onSuccess()
    }
}
