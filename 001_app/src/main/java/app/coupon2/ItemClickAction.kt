/*
 * Row click action that passes the item at its position to the adapter's listener, which must be a
 * FragmentCallbacks.
 */
package app.coupon2

import android.view.View
import kotlin.jvm.internal.Lambda

class ItemClickAction(val adapter: StoreListAdapter, val position: Int) : Lambda<Unit>(1), Function1<View, Unit> {

    override fun invoke(p1: View) {
        (adapter.listener as FragmentCallbacks)(adapter.items[position])
    }

}
