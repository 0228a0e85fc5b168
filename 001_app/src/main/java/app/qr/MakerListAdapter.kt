/*
 * Supplies maker rows, each showing one Manufacture's name and a radio image that is checked when
 * the shared Ref.IntRef equals that row's position. MakerItemClickListener writes the same IntRef,
 * so both classes must agree that row ids are positions.
 */
package app.qr

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.api.model.Manufacture
import bindings.MakerItemRowBinding
import jp.co.lantera.R
import jp.co.lantera.ui.view.qr.MakerSelectActivity
import kotlin.jvm.internal.Ref

class MakerListAdapter(
    private val activity: MakerSelectActivity,
    internal val makers: Array<Manufacture>,
    private val selectedIndex: Ref.IntRef
) : BaseAdapter() {

    override fun getCount(): Int {
        return makers.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: MakerItemRowBinding = if (convertView != null) {
            MakerItemRowBinding.bind(convertView)
        } else {
            MakerItemRowBinding.bind(
                LayoutInflater.from(activity).inflate(R.layout.maker_item_row, parent, false)
            )
        }
        val row = convertView ?: binding.root
        // The id is reassigned on every bind, recycled rows included. A reused view therefore
        // never keeps the id of the item it showed before, and the click listener compares exactly
        // these ids.
        row.id = position
        val maker = makers[position].manufacturer_name
        binding.makerName.text = maker
        val makerId = row.id
        binding.radioImage.setImageResource(
            (selectedIndex.element == makerId).let {
                if (it) R.drawable.ic_radio_check else R.drawable.ic_radio_off
            }
        )
        return row
    }
}
