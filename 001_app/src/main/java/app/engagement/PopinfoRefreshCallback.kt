package app.engagement

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback

/**
 * Popinfo のメッセージ更新（PopinfoUtilsAsync.updateMessages）の結果。更新できなかったときは onError に例外を渡す.
 */
class PopinfoRefreshCallback(
    val repository: MessageRepository,
    private val onError: (Any?) -> Any?,
) : PopinfoAsyncCallback<Boolean>() {
    override fun onResponse(result: Boolean?) {
        if (result != true) {
            onError(IllegalStateException("Popinfo messages could not be updated"))
        }
    }
}
