/*
 * Covers the whole view with a solid color and cuts a transparent rectangular hole with an
 * outline, so whatever lies beneath shows only through the hole. XML attributes go through the
 * private TypedArray constructor to the full constructor, which stores the hole geometry, the
 * stroke width and both paint colors. draw then fills, clears and outlines, in that order.
 */
package jp.co.lantera.customView

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import jp.co.lantera.R

class CoverView: View {
    constructor(context: Context, attrs: AttributeSet) : this(
        context,
        context.obtainStyledAttributes(
            attrs, R.styleable.CoverView, 0, R.style.CoverView),
            attrs
    )

    /**
     * Indices 2 and 3 give the hole's left and top, 1 and 0 its width and height, 6 the fill
     * color, 4 the outline color and 5 the stroke width.
     */
    private constructor(context: Context, ary : TypedArray,attrs: AttributeSet) : this(
        context,
        ary.getDimension(2, 0F),
        ary.getDimension(3, 0F),
        ary.getDimension(1, 0F),
        ary.getDimension(0, 0F),
        ary.getColor(6, Color.BLACK),
        ary.getColor(4, Color.GREEN),
        ary.getDimension(5, 0F),
        attrs
    ) {
        ary.recycle()
    }

    private var howLingX: Float = 0F
    private var howLingY: Float = 0F

    private var howLingWidth : Float = 0F
    private var howLingHeight : Float = 0F
    private var lineWidth: Float = 0F

    private val mainPaint = Paint()
    private val howlingLinePaint = Paint()

    constructor(context: Context, howLingX: Float = 0F, howLingY: Float = 0F, howLingWidth: Float = 0F, howLingHeight: Float = 0F, mainColor: Int = Color.BLACK, lineColor: Int = Color.GREEN, lineWidth:Float = 0F, attrs: AttributeSet): super(context, attrs) {
        this.howLingX = howLingX
        this.howLingY = howLingY
        this.howLingWidth = howLingWidth
        this.howLingHeight = howLingHeight
        this.lineWidth = lineWidth
        mainPaint.color = mainColor
        howlingLinePaint.color = lineColor
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        canvas.apply {
            // CLEAR makes pixels transparent only inside an offscreen layer; drawn straight to the
            // window, it can leave black instead of showing what lies behind.
            setLayerType(LAYER_TYPE_HARDWARE, null)

            // 全面を塗る
            drawRect(0F, 0F, width.toFloat(), height.toFloat(), mainPaint)

            // 指定範囲を切り抜く
            val cleaner = Paint()
            cleaner.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            // drawRect takes left, top, right, bottom, so the right and bottom edges are the
            // offset plus the width and height. With x 10 and width 50, the hole spans 10 to 60.
            drawRect(howLingX, howLingY, howLingX + howLingWidth, howLingY + howLingHeight, cleaner)

            // 枠線を作成する
            howlingLinePaint.style = Paint.Style.STROKE
            // The stroke is centred on the hole's edge, so a width of 4 puts 2 pixels inside the
            // hole and 2 outside.
            howlingLinePaint.strokeWidth = lineWidth
            drawRect(howLingX, howLingY, howLingX + howLingWidth, howLingY + howLingHeight, howlingLinePaint)
        }
    }
}
