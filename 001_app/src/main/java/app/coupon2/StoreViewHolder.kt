package app.coupon2

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SsListItemBinding

/**
 * The item view is the binding's root LinearLayout.
 */
class StoreViewHolder(val binding: SsListItemBinding) : RecyclerView.ViewHolder(binding.root)
