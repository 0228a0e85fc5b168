/*
 * Binds the notification list header row: it sets the store-selection and all-tab flags on the
 * binding, flushes them at once, and wires the all-read view to the given lambda through a
 * single-click listener.
 */
package notifications

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.NotificationHeaderBinding
import app.callbacks.LambdaDispatcher
import app.image.setOnSingleClickListener

class AllReadViewHolder(
    itemView: View,
    val binding: NotificationHeaderBinding
) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        isStoreSelected: Boolean,
        tabType: TabType,
        allReadClick: () -> Unit
    ) {
        binding.setIsStoreSelected(isStoreSelected)
        binding.setIsAllTab(tabType == TabType.ALL)
        binding.executePendingBindings()
        binding.allReadView.setOnSingleClickListener { LambdaDispatcher(allReadClick)(it) }
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
