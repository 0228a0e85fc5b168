/*
 * Inflates a fixed layout that holds a select-or-add button. setButtonAction enables the button
 * and sends its clicks to the given action. setVisibility(Boolean) switches between VISIBLE and
 * GONE, so a hidden view gives up its layout space.
 */
package jp.co.lantera.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import jp.co.lantera.R

class DPayUnableView: RelativeLayout {
    private val selectOrAddButton: Button

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_d_pay_unable, this)
        selectOrAddButton = this.findViewById(R.id.selectOrAddButton)
    }

    fun setButtonAction(action:()->Unit) {
        selectOrAddButton.isEnabled = true
        selectOrAddButton.setOnClickListener { action() }
    }

    fun setVisibility(isVisible: Boolean) {
        this.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
