package app.coupon2

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.I1_2

/**
 * The item view is binding.b, which must be a LinearLayout.
 */
class StoreViewHolder(val binding: I1_2) : RecyclerView.ViewHolder(binding.b as LinearLayout)
