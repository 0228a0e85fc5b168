package callbacks

import androidx.lifecycle.Observer

/**
 * The observer RennoRiaViewModel keeps on its coupon response for its whole life (added in init,
 * removed in onCleared). The screen reads the response itself, so nothing is done with the value.
 */
class CouponObserver : Observer<Any?> {
    override fun onChanged(value: Any?) {
    }
}
