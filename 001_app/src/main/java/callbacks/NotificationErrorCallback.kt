package callbacks

import app.home3.ErrorState
import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import notifications.NotificationListCallback

/**
 * お知らせの詳細の読み込みに失敗したとき：読み込み中を終え、同じ読み込みをやり直すエラーを画面に送る。
 */
class NotificationErrorCallback(
    private val viewModel: NotificationListViewModel,
    private val type: Int,
    private val id: String,
    private val title: String?,
    private val onResult: NotificationListCallback,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewModel.loading.value = false
        viewModel.eventChannel.tryEmit(ErrorState(error) { viewModel.loadDetail(type, id, title, onResult) })
    }
}
