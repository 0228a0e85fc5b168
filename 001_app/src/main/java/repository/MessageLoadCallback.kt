package repository

import app.engagement.MessageRepository
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback
import java.util.Date

/**
 * Popinfo のメッセージの更新（PopinfoUtilsAsync.updateMessages）のあと。kind 1（ホーム）：argument の時刻より後に届いた
 * 未読のメッセージのうち最も新しいもの（なければ null）を onLoaded に渡す。
 */
class MessageLoadCallback(
    val repository: MessageRepository,
    private val onLoaded: (Any?) -> Any?,
    private val argument: Any?,
    private val kind: Int,
) : PopinfoAsyncCallback<Boolean>() {
    override fun onResponse(result: Boolean?) {
        val since = (argument as Date).time
        val latest = PopinfoUtils.getPopinfoAllMessages(repository.context)
            .filter { !it.read && it.sentTime > since }
            .maxByOrNull { it.sentTime }
        onLoaded(latest)
    }
}
