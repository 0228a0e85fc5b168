/*
 * Hands completion the first matching card from the first content-cards update it receives, or
 * null when none matches. The shared isExecuting flag is set before the search, so later updates
 * are ignored even when nothing matched.
 */
package app.engagement

import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.models.cards.Card
import kotlin.jvm.internal.Ref

class CardMatchSubscriber(
    val isExecuting: Ref.BooleanRef,
    val completion: (Card?) -> Unit,
    val useApiId: Boolean,
    val cardId: String,
) : IEventSubscriber<ContentCardsUpdatedEvent> {

    override fun trigger(event: ContentCardsUpdatedEvent) {
        if (!isExecuting.element) {
            isExecuting.element = true
            // With useApiId the card's api_id extra is compared; otherwise the card id is.
            val matched = event.allCards.firstOrNull { card ->
                if (useApiId) card.extras["api_id"] == cardId else card.id == cardId
            }
            completion(matched)
        }
    }
}
