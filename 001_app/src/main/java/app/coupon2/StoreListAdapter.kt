/*
 * RecyclerView adapter with two modes fixed by the constructor: banners from a LinkedList of
 * StoreBanner, or a list of Myss rows. kind selects the layout, the count and the binding. Banner
 * mode reports Int.MAX_VALUE rows and wraps positions modulo the list size, so the banners repeat
 * as the user scrolls. Clicks leave through listener: banner rows send a URL via
 * BannerClickListener, and store rows send their Myss via ItemClickAction.
 */
package app.coupon2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.model.Myss
import androidx.viewbinding.ViewBindings
import app.image.setOnSingleClickListener
import app.ui.binding.SsListItemBinding
import jp.co.lantera.R
import java.util.LinkedList

class StoreListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    companion object {

        private const val BANNERS = 0

    }

    val kind: Int
    /**
     * FragmentCallbacks swaps this list and then calls notifyDataSetChanged; banner mode casts it
     * back to LinkedList, so it must stay one there.
     */
    var items: List<Any?>
    /**
     * Only the store-list constructor sets this; banner clicks do nothing until it is assigned.
     */
    var listener: ((Any?) -> Any?)? = null

    constructor(images: LinkedList<StoreBanner>) : super() {
        kind = BANNERS
        items = images
    }

    constructor(storeList: List<Any?>, onItemClickListener: FragmentCallbacks) : super() {
        kind = 1
        items = storeList
        listener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(kind == BANNERS) {
            LayoutInflater.from(parent.context).inflate(R.layout.ss_image_view_item, parent, false).run {
                BannerViewHolder(this).apply { imageView = findViewById(R.id.ss_image_view) }
            }
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.ss_list_item, parent, false)
                .run {
                    // Both child views must exist; the first one missing is reported
                    var missingId = R.id.ss_list_icon
                    if (ViewBindings.findChildViewById<ImageView>(this, R.id.ss_list_icon) != null) {
                        missingId = R.id.ss_list_name
                        val name = ViewBindings.findChildViewById<TextView>(this, R.id.ss_list_name)
                        if (name != null) {
                            return StoreViewHolder(SsListItemBinding(this as LinearLayout, name))
                        }
                    }
                    throw NullPointerException("Missing required view with ID: " + resources.getResourceName(missingId))
                }
        }
    }

    override fun getItemCount(): Int = if(kind == BANNERS) Int.MAX_VALUE else items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(kind == BANNERS) {
            (holder as BannerViewHolder).run {
                val images = items as LinkedList<StoreBanner>
                val bitmap = images[position % images.size].bitmap
                val width = imageView.context.resources.displayMetrics.widthPixels.toFloat()
                // Width is the screen width minus 32dp (densityDpi / 160 gives the dp scale), and
                // height keeps the bitmap's aspect ratio. Example: 1080px at 480dpi gives 1080 -
                // 96 = 984px wide, and a 600x300 bitmap gives 492px high.
                val layoutWidth = (width - imageView.context.resources.displayMetrics.densityDpi / 160f * 32f).toInt()
                val layoutHeight = (layoutWidth * (bitmap!!.height.toDouble() / bitmap.width.toDouble())).toInt()
                val layoutParams =  imageView.layoutParams
                layoutParams.width = layoutWidth
                layoutParams.height = layoutHeight
                imageView.layoutParams = layoutParams
                imageView.setImageBitmap(bitmap)
                // Each bind makes a new listener that keeps the raw position, which
                // BannerClickListener reduces modulo the size.
                itemView.setOnClickListener(BannerClickListener(this@StoreListAdapter, position))
            }
        } else
            (holder as StoreViewHolder).run {
                val store = items[position] as Myss
                binding.ssName.text = store.name
                itemView.setOnSingleClickListener(ItemClickAction(this@StoreListAdapter, position))
            }
    }
}

/**
 * バナー一枚（ss_image_view_item）の ViewHolder。imageView は onCreateViewHolder で入る。
 */
class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var imageView: ImageView
}
