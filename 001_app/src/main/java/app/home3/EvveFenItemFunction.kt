/*
 * Two small callbacks: a Myss predicate that tests one fixed code, and a Card handler that logs an
 * impression when the card is non-null.
 */
package app.home3

import app.api.model.Myss
import com.braze.models.cards.Card

// Matches the SS whose code is 700565
class EvveFenCodeFunction : Function1<Myss, Boolean> {
    override fun invoke(p1: Myss): Boolean {
        return p1.code == "700565"
    }
}

class EvveFenItemFunction : Function1<Card?, Unit> {
    override fun invoke(p1: Card?) {
        p1?.logImpression()
    }
}
