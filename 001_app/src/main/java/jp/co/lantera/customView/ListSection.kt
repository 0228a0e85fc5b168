/*
 * Inflates view_listsection as a section header; the one-argument constructor runs init first, so
 * the layout exists before its title is set.
 */
package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.lantera.R

class ListSection(context: Context?, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    constructor(context: Context?, sectionName: String) : this(context, null) {
        findViewById<TextView>(R.id.sectionName).text = sectionName
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_listsection, this)
    }
}
