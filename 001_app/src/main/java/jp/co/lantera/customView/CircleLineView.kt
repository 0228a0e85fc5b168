/*
 * Draws a row of equal filled circles along the longer side of the view, each as wide as the
 * shorter side, starting after an offset and separated by a fixed gap. When the view comes from
 * XML, the offset, color and gap are read from styled attributes and passed through the private
 * TypedArray constructor to the value-taking constructor, which stores them for onDraw.
 */
package jp.co.lantera.customView

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import jp.co.lantera.R

class CircleLineView: View {

    constructor(context: Context, attrs: AttributeSet) : this(context,
        context.obtainStyledAttributes(
            attrs, R.styleable.CircleLineView, 0, R.style.CircleLineView),
        attrs)

    /**
     * Index 2 gives the offset (default 0), index 0 the color (default black) and index 1 the gap
     * (default 20). The array is recycled only after the delegated constructor has read it.
     */
    private constructor(context: Context, ary : TypedArray,attrs: AttributeSet) : this(context,
        ary.getDimension(2, 0F),
        ary.getColor(0, Color.BLACK),
        ary.getDimension(1, 20F),
        attrs
    ) {
        ary.recycle()
    }

    constructor(context: Context, startIndex: Float, color: Int, interval: Float, attrs : AttributeSet): super(context, attrs) {
        this.startIndex = startIndex
        this.interval = interval
        paint.color = color
    }

    constructor(context: Context, startIndex: Float, color: Int, interval: Float): super(context) {
        this.startIndex = startIndex
        this.interval = interval
        paint.color = color
    }

    private var startIndex: Float = 0F
    private var interval: Float = 0F
    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        paint.isAntiAlias = true
        canvas.apply {
            // Circles fill the short side; they are laid out along the long side
            val radius : Float = if (height > width )width / 2F else height / 2F
            val endIndex : Float = if (height > width )height.toFloat() else width.toFloat()

            var position : Float = startIndex + radius

            // Only the circle's centre is checked against the end, so the last circle may be
            // clipped. With width 100, height 30, offset 0 and gap 20, the radius is 15 and
            // centres fall at 15 and 65; the next centre, 115, is past 100, so drawing stops.
            while (position <= endIndex) {
                if (height > width)drawCircle(width / 2F, position, radius, paint)
                else drawCircle(position, height / 2F, radius, paint)
                position += radius * 2 + interval
            }
        }
    }
}
