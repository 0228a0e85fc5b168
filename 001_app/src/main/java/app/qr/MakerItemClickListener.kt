/*
 * Handles a tap on a maker row by walking the list's current child rows, setting the checked radio
 * image only on the row whose view id equals the tapped view's id and storing that id in the
 * shared Ref.IntRef. MakerListAdapter sets each row id to its position, so the stored value is a
 * position.
 */
package app.qr

import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import bindings.MakerItemRowBinding
import jp.co.lantera.R
import jp.co.lantera.ui.view.qr.MakerSelectActivity
import kotlin.jvm.internal.Ref

class MakerItemClickListener(
    private val listView: ListView,
    private val activity: MakerSelectActivity,
    private val selectedIndex: Ref.IntRef
) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val childCount = listView.childCount
        for (i in 0 until childCount) {
            val binding =
                MakerItemRowBinding.bind(
                    activity.binding.listView.getChildAt(i)
                )
            binding.radioImage.setImageResource(
                (binding.root.id == view.id).let {
                    if (it) {
                        selectedIndex.element = binding.root.id
                    }
                    if (it) R.drawable.ic_radio_check else R.drawable.ic_radio_off
                }
            )
        }
    }
}
