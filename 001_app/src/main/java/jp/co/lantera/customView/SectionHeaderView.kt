/*
 * Inflates a section header layout into this LinearLayout, fills its image and title from XML
 * attributes, and lets replaceTitle change the title later.
 */
package jp.co.lantera.customView

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.lantera.R

class SectionHeaderView(context: Context, attributes:AttributeSet?) : LinearLayout(context, attributes) {
    init {
        //inflate(子のView, 親のView)
        LayoutInflater.from(context).inflate(R.layout.view_section_header,this)

        val image = findViewById<ImageView>(R.id.sectionImage)
        val title = findViewById<TextView>(R.id.sectionTitle)

        val attrs = context.obtainStyledAttributes(attributes, R.styleable.SectionHeaderView,0,0)
        // Attributes are read by index in the SectionHeaderView styleable: 0 is the image resource
        // id (0 when unset) and 1 is the title text.
        image.setImageResource(attrs.getResourceId(0,0))
        title.text = attrs.getString(1)
        attrs.recycle()

    }

    /**
     * The context must be an Activity or the cast throws; the text is set on that Activity's UI
     * thread.
     */
    fun replaceTitle(text:String){
        (getContext() as Activity).runOnUiThread{
            findViewById<TextView>(R.id.sectionTitle).text = text
        }
    }

}
