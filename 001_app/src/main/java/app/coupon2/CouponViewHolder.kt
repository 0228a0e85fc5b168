/*
 * Pairs one row's binding with its owning adapter, read during binding.
 */
package app.coupon2

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CouponItemBinding2

class CouponViewHolder(val adapter: CouponAdapter, val binding: CouponItemBinding2) :
  RecyclerView.ViewHolder(binding.root) {
}
