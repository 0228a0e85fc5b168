package repository

import app.engagement.MessageRepository
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback
import java.util.Date

/**
 * Popinfo のメッセージの更新（PopinfoUtilsAsync.updateMessages）のあと。kind 0 はお知らせ一覧（onResponse の先頭）。
 * kind 1（ホーム）：argument の時刻より後に届いた未読のメッセージのうち最も新しいもの（なければ null）を onLoaded に渡す。
 */
class MessageLoadCallback(
    val repository: MessageRepository,
    private val onLoaded: (Any?) -> Any?,
    private val argument: Any?,
    private val kind: Int,
) : PopinfoAsyncCallback<Boolean>() {
    @Suppress("UNCHECKED_CAST")
    override fun onResponse(result: Boolean?) {
        // kind 0（お知らせ一覧）：更新できたら Popinfo のメッセージの一覧を onLoaded に、できなければ例外を argument に渡す
        if (kind == 0) {
            if (result == true) {
                onLoaded(PopinfoUtils.getPopinfoAllMessages(repository.context))
            } else {
                (argument as (Any?) -> Any?)(IllegalStateException("Popinfo messages were not updated"))
            }
            return
        }
        val since = (argument as Date).time
        val latest = PopinfoUtils.getPopinfoAllMessages(repository.context)
            .filter { !it.read && it.sentTime > since }
            .maxByOrNull { it.sentTime }
        onLoaded(latest)
    }
}
