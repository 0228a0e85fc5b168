/*
 * Builds one list row from view_listcell, with a name, an optional second name and a chevron,
 * wired to a click listener given at construction.
 */
package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.lantera.R

class ListCell(context: Context?, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {

    /**
     * Delegating to the primary constructor runs init first, so the layout is inflated before
     * these lookups. A hidden chevron is made INVISIBLE, so it still takes its space in the
     * layout.
     */
    constructor(context: Context?, cellName: String, listener: OnClickListener?, isChevronHidden: Boolean = false) : this(context, null) {
        setOnClickListener(listener)
        findViewById<TextView>(R.id.cellName).text = cellName
        findViewById<ImageView>(R.id.chevron).visibility = if (isChevronHidden) View.INVISIBLE else View.VISIBLE
    }

    constructor(context: Context?, cellName1: String, cellName2: String, listener: OnClickListener?, isChevronHidden: Boolean = false) : this(context, null) {
        setOnClickListener(listener)
        findViewById<TextView>(R.id.cellName).text = cellName1
        // The second name is made visible only here; the one-name constructor leaves it as the
        // layout sets it.
        findViewById<TextView>(R.id.cellName2).visibility = View.VISIBLE
        findViewById<TextView>(R.id.cellName2).text = cellName2
        findViewById<ImageView>(R.id.chevron).visibility = if (isChevronHidden) View.INVISIBLE else View.VISIBLE
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_listcell, this)
    }
}
