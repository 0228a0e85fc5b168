/*
 * Draws one filled anti-aliased circle with a radius of half the width minus two, centred at half
 * the height on both axes. setColor looks up a color resource id and redraws.
 */
package jp.co.lantera.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CircleView: View {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    private val paint = Paint()

    fun setColor(color: Int) {
        paint.color = resources.getColor(color)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.isAntiAlias = true
        canvas.apply {
            drawCircle((height / 2).toFloat(), (height / 2).toFloat(), (width / 2 - 2).toFloat(), paint)
        }
    }
}
