/*
 * Spinner adapter whose closed view uses the platform simple_spinner_item, while each drop-down
 * row is a radio item. The row at selectedPosition is checked, and the divider is hidden on the
 * final row. selectedPosition starts at 0 and is only read here, so the caller that changes the
 * selection must also set it.
 */
package app.qr

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.core.ItemRadioBinding
import jp.co.lantera.R

internal class SelectionAdapter(context: Context, val items: List<CharSequence>) :
    ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, items) {

    var selectedPosition = 0

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        val binding: ItemRadioBinding = if (view != null) {
            ItemRadioBinding.bind(view)
        } else {
            ItemRadioBinding.bind(
                LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false)
            )
        }
        binding.itemText.text = items[position]
        binding.itemRadioButton.isChecked = (selectedPosition == position)
        binding.divider.visibility =
            if (position == items.size - 1) View.GONE else View.VISIBLE
        return binding.root
    }
}
