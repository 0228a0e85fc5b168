/*
 * Banner click handler that sends the URL of the banner at this row's position to the adapter's
 * listener, if one is set.
 */
package app.coupon2

import android.view.View
import java.util.LinkedList

class BannerClickListener(val adapter: StoreListAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener?.let {
            val images = adapter.items as LinkedList<StoreBanner>
            val size = images.size
            // The modulo maps the unbounded banner positions back onto the real list.
            it(images[position % size].url)
        }
    }
}
