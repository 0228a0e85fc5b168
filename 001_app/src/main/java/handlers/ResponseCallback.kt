package handlers

import app.engagement.MessageRepository
import app.result.ResultWrapper

/**
 * お知らせの要求の結果（kind 1）：失敗ならその例外を onError に、成功なら応答を onSuccess に渡す。
 */
class ResponseCallback(
    val repository: MessageRepository,
    private val onSuccess: (Any?) -> Unit,
    private val onError: (Throwable) -> Unit,
    private val kind: Int,
) : (ResultWrapper<Any?>) -> Unit {
    override fun invoke(result: ResultWrapper<Any?>) {
        val exception = ResultWrapper.exceptionOrNull(result.value)
        if (exception != null) {
            onError(exception)
        } else {
            onSuccess(result.value)
        }
    }
}
