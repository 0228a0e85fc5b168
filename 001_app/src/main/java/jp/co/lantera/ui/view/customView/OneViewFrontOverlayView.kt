/*
 * Draws a dim layer over its whole area, with a rectangular hole around another view of the
 * activity whose ID comes from XML attributes. The hole's position comes from comparing the screen
 * positions of this view and the target. The overlay is rendered into a bitmap on each size
 * change, and onDraw only copies that bitmap, so the hole is not recomputed when the target moves
 * without this view resizing. Detaching recycles the bitmap, and nothing is drawn again until the
 * next onSizeChanged.
 */
package jp.co.lantera.ui.view.customView

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import jp.co.lantera.R

class OneViewFrontOverlayView(
    context: Context,
    attrs: AttributeSet?
) :
    View(context, attrs) {

    private val targetViewId: Int

    private var targetView: View? = null

    private var overlayBitmap: Bitmap? = null

    private var cornerRadius = 10f
    private var padding = 5
    private var overlayColor: Int = Color.argb(200, 0, 0, 0)

    init {
        // Attributes are read by index from OverlayView_layout: 3 is the corner radius (default 10
        // px), 1 the target ID, 0 the padding (default 5 px) and 2 the colour, which defaults to
        // black with alpha 200.
        val styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.OverlayView_layout)
        cornerRadius =
            styleAttrs.getDimensionPixelSize(3, 10).toFloat()
        targetViewId = styleAttrs.getResourceId(1, 0)
        padding = styleAttrs.getDimensionPixelSize(0, 5)
        overlayColor = styleAttrs.getColor(2, overlayColor)
        styleAttrs.recycle()
        // The cast needs an Activity context. The target may not be inflated yet, so onSizeChanged
        // looks it up again.
        if (targetViewId != 0) {
            targetView = (this.context as Activity).findViewById(targetViewId)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        background = null
        overlayBitmap?.recycle()
        overlayBitmap = null
    }

    /**
     * 描画処理
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        overlayBitmap?.let { bitmap ->
            canvas.drawBitmap(bitmap, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG))
        }
    }

    /**
     * サイズ変更時
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (targetView == null) {
            targetView = (context as Activity).findViewById(targetViewId)
        }
        // With no target, no bitmap is built and any earlier bitmap is kept.
        if (targetView == null) {
            return
        }
        // ターゲットビューのスクリーン上での位置を計算
        val parentBounds = getBoundsOnScreen(this)
        val childBounds = getBoundsOnScreen(targetView!!)

        // オーバーレイを作成
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val paint = Paint().apply {
            color = overlayColor
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        // 背景を透過に設定
        canvas.drawARGB(0, 0, 0, 0)

        // The outer rectangle runs clockwise and the hole counter-clockwise, so under the path's
        // default winding fill the inner area stays unpainted.
        val path = Path().apply {
            // 1. オーバーレイの外枠（ビュー全体）
            addRoundRect(
                RectF(0f, 0f, w.toFloat(), h.toFloat()),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW
            )

            // 2. ターゲットビューの位置を基準に抜き取る領域を定義
            val relativeLeft = childBounds.left - parentBounds.left
            // Example: this view at screen left 0, top 100, and the target at left 40, top 300,
            // size 200×80, with padding 5. This gives relativeLeft 40, relativeTop 195,
            // relativeRight 245 and relativeBottom 285. The hole below starts at 35, so it extends
            // by the padding on every side.
            val relativeTop = childBounds.top - parentBounds.top - padding
            val relativeRight = childBounds.width() + relativeLeft + padding
            val relativeBottom = childBounds.height() + (childBounds.top - parentBounds.top) + padding

            // 背景を抜き取る領域を追加
            addRoundRect(
                RectF(
                    relativeLeft.toFloat() - padding.toFloat(),
                    relativeTop.toFloat(),
                    relativeRight.toFloat(),
                    relativeBottom.toFloat()
                ),
                0f, 0f,
                Path.Direction.CCW
            )
        }

        canvas.drawPath(path, paint)

        // 以前のビットマップを解放
        overlayBitmap?.recycle()
        overlayBitmap = bitmap
    }

    companion object {
        /**
         * Both rectangles are in screen coordinates, so subtracting them gives the target's
         * position relative to this view however the two are nested.
         */
        fun getBoundsOnScreen(view: View): android.graphics.Rect {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            return android.graphics.Rect(
                location[0], location[1],
                location[0] + view.width,
                location[1] + view.height
            )
        }
    }
}
