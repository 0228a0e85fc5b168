package api

import app.engagement.MessageRepository
import app.mainthread.ActionLambda
import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber

/**
 * お知らせの読み込みの続き。kind 5（ホーム）：target のリポジトリのコンテンツカードを更新し、最初の更新で
 * argument の時刻より後のカードと p1 の Popinfo のメッセージからホームに出すお知らせを選ぶ
 * （app.mainthread.ActionLambda の 1 がカードを選び、2 がメッセージと比べてリポジトリに置く）。
 */
class RequestTask(
    private val target: Any?,
    private val kind: Int,
    private val argument: Any?,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val repository = target as MessageRepository
        val choose = ActionLambda(ActionLambda(p1, 2, repository), 1, argument)
        val braze = Braze.getInstance(repository.context)
        var done = false
        braze.subscribeToContentCardsUpdates(object : IEventSubscriber<ContentCardsUpdatedEvent> {
            override fun trigger(event: ContentCardsUpdatedEvent) {
                // 最初の更新だけを使う
                if (!done) {
                    done = true
                    choose.invoke(event.allCards)
                }
            }
        })
        braze.requestContentCardsRefresh()
    }
}
