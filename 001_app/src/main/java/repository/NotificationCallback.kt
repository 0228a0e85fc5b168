package repository

import app.api.model.NotificationAPIResponse
import app.home3.ErrorState
import app.result.ResultWrapper
import jp.co.lantera.Notification.NotificationInfomation as NotificationInfo
import jp.co.lantera.common.stringToDate
import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import notifications.NotificationListAction

/**
 * お知らせの要求の続き（kind ごとに引数の意味が変わる）。
 * kind 2（お知らせの一覧の応答）：target は結果を受ける関数、first はお知らせの ID、second は店舗コード（null ならどの店舗でも）、
 * third は失敗を受ける関数。お知らせを探して target に渡し（なければ null）、失敗は third へ。
 * kind 3（既読の更新の失敗）：target はビューモデル、first は失敗のときの処理、second はお知らせの ID、third は成功のときの処理。
 * 読み込み中を終えて first を呼び、同じ更新をやり直すエラーを画面に送る。
 */
class NotificationCallback(
    private val target: Any,
    private val first: Any?,
    private val second: String?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        if (kind == 2) {
            val value = (result as ResultWrapper<*>).value
            val exception = ResultWrapper.exceptionOrNull(value)
            if (exception != null) {
                (third as (Throwable) -> Unit)(exception)
                return
            }
            val item = (value as NotificationAPIResponse).notificationArray?.firstOrNull {
                it.infocd == first && (second == null || it.sscd == second)
            }
            val info = item?.let {
                NotificationInfo(
                    it.infocd, it.title, it.ssnm, stringToDate(it.updated_at, "yyyy/MM/dd HH:mm:ss")!!, it.read_status,
                    false, it.message, it.sscd, null, null, false,
                )
            }
            (target as (Any?) -> Any?)(info)
        } else {
            val viewModel = target as NotificationListViewModel
            val onFailure = first as NotificationListAction
            val onSuccess = third as NotificationListAction
            viewModel.loading.value = false
            onFailure()
            viewModel.eventChannel.tryEmit(
                ErrorState(result as Throwable) { viewModel.updateMessageState(second, onSuccess, onFailure) },
            )
        }
    }
}
