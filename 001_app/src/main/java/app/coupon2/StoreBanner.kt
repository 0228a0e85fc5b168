/*
 * Banner record; bitmap stays null until set, and it must be set before the banner row is bound.
 */
package app.coupon2

import android.graphics.Bitmap

class StoreBanner(val storeId: Int, val banner: String, val url: String) {
    var bitmap: Bitmap? = null
}
