/*
 * Builds the spinner's drop-down rows from a list of strings. Each row shows the item's text, a
 * radio button checked only for the row at currentPosition, and a divider that is hidden on the
 * last row. Callers must set currentPosition themselves, because the adapter never changes it.
 */
package jp.co.lantera.QR

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.TextView
import jp.co.lantera.R

class CustomSpinnerAdapter(context: Context, resource: Int, val array: MutableList<String>) :
    ArrayAdapter<String>(context, resource, array) {

    /**
     * Index of the row whose radio button is drawn checked, compared with each position as its row
     * is built.
     */
    var currentPosition = 0

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Reuses the recycled row when one is given; otherwise inflates the custom layout without
        // a parent and stores it back in convertView.
        convertView ?: LayoutInflater.from(context).inflate(R.layout.layout_spinner_item, null)
            .also { convertView = it }
        convertView!!.findViewById<TextView>(R.id.itemName).text = array[position]
        convertView!!.findViewById<RadioButton>(R.id.itemRadioButton).isChecked =
            currentPosition == position
        convertView!!.findViewById<View>(R.id.borderLine).visibility =
            if (position == array.size - 1) View.GONE else View.VISIBLE
        return convertView!!
    }
}
