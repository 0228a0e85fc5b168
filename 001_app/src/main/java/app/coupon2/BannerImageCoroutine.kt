package app.coupon2

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import kotlin.jvm.internal.Ref

/**
 * A non-null element must be a Bitmap and is shown over the placeholder background. Null clears
 * the image and sets dot_background. The view is made visible in both cases.
 */
fun bindBannerImage(result: Ref.ObjectRef<Any?>, holder: DialogHost) {
    result.element?.let {
        (holder.binding.imageView as ImageView).setImageBitmap(it as Bitmap)
        (holder.binding.imageView as ImageView).background = (holder.binding.imageView as ImageView).context
            .getDrawable(jp.co.lantera.R.drawable.placeholder)
    } ?: run {
        (holder.binding.imageView as ImageView).setImageDrawable(null)
        (holder.binding.imageView as ImageView).background = (holder.binding.imageView as ImageView).context
            .getDrawable(jp.co.lantera.R.drawable.dot_background)
    }
    (holder.binding.imageView as ImageView).visibility = View.VISIBLE
}
