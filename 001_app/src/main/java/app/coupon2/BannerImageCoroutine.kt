/*
 * Shows the loaded bitmap on a placeholder background, or clears the image onto a dot background
 * when nothing was loaded, then makes the view visible.
 */
package app.coupon2

import android.graphics.Bitmap
import android.view.View
import kotlin.jvm.internal.Ref

fun bindBannerImage(result: Ref.ObjectRef<Any?>, holder: BannerViewHolder) {
    // Any non-null element is cast to Bitmap, so it must be one.
    result.element?.let {
        holder.imageView.setImageBitmap(it as Bitmap)
        holder.imageView.background = holder.imageView.context
            .getDrawable(jp.co.lantera.R.drawable.placeholder)
    } ?: run {
        holder.imageView.setImageDrawable(null)
        holder.imageView.background = holder.imageView.context
            .getDrawable(jp.co.lantera.R.drawable.dot_background)
    }
    holder.imageView.visibility = View.VISIBLE
}
