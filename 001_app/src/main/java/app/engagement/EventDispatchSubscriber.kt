/*
 * Forwards an event from a subscription, with dispatchKind choosing the event type and how owner
 * and callback are cast. Kind 0, set by the secondary constructor, passes the full card list of
 * the first content-cards update to completion and ignores later updates through the shared flag.
 * Kinds 1 and 2 forward feed updates, with a ListView and the fragment, to static handlers on the
 * two feed fragments. Any other kind forwards a user-change event, with a context, to the in-app
 * message manager.
 */
package app.engagement

import android.content.Context
import android.widget.ListView
import com.braze.events.BrazeUserChangeEvent
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.FeedUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.ui.BrazeFeedFragment
import com.braze.ui.BrazeXamarinFormsFeedFragment
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import kotlin.jvm.internal.Ref

class EventDispatchSubscriber(
    val owner: Any,
    val dispatchKind: Int,
    val callback: Any,
) : IEventSubscriber<Any> {

    constructor(
        isExecuting: Ref.BooleanRef,
        completion: (Any?) -> Unit,
    ) : this(owner = isExecuting, dispatchKind = 0, callback = completion)

    @Suppress("UNCHECKED_CAST")
    override fun trigger(event: Any) {
        when (dispatchKind) {
            0 -> {
                val cardsEvent = event as ContentCardsUpdatedEvent
                val isExecuting = owner as Ref.BooleanRef
                val completion = callback as (List<Any>) -> Unit
                if (!isExecuting.element) {
                    isExecuting.element = true
                    completion(cardsEvent.allCards)
                }
            }
            1 -> BrazeFeedFragment.j(
                callback as ListView,
                event as FeedUpdatedEvent,
                owner as BrazeFeedFragment,
            )
            2 -> BrazeXamarinFormsFeedFragment.d(
                callback as ListView,
                event as FeedUpdatedEvent,
                owner as BrazeXamarinFormsFeedFragment,
            )
            else -> BrazeInAppMessageManager.I(
                owner as BrazeInAppMessageManager,
                callback as Context,
                event as BrazeUserChangeEvent,
            )
        }
    }
}
