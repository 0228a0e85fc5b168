package jp.co.lantera.NotificationRecycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.lantera.R

/**
 * Views are looked up once per holder rather than per bind; a layout missing any id throws here.
 */
class NotificationViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
    val badgeImage: ImageView = itemView.findViewById(R.id.badgeImage)!!
    val titleView: TextView = itemView.findViewById(R.id.titleView)!!
    val ssView: TextView = itemView.findViewById(R.id.ssView)!!
    val dateView: TextView = itemView.findViewById(R.id.dateView)!!
}
