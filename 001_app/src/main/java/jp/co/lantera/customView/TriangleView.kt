/*
 * Draws a filled, anti-aliased right triangle over the view's upper-right half, in a default light
 * color that setColor can replace.
 */
package jp.co.lantera.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class TriangleView : View {
    private var paint: Paint = Paint()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint.color = Color.parseColor("#F5F7F7")
    }

    constructor(context: Context) : super(context) {
        paint.color = Color.parseColor("#F5F7F7")
    }

    fun setColor(color: Int) {
        paint.color = color
        // Requests a redraw so the new color shows at once.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        val path = Path()

        // The vertices are bottom-right, top-left and top-right, so a 100 by 50 view gets
        // (100,50), (0,0) and (100,0).
        path.moveTo(width.toFloat(), height.toFloat())
        path.lineTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)

        canvas.drawPath(path, paint)
    }


}
