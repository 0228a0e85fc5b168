/*
 * Draws a translucent layer with rounded outer corners and a rectangular hole around one target
 * view, dimming everything except that view. The target comes from the clipTargetView attribute or
 * setTargetView. Each size change renders the overlay once into a bitmap that onDraw copies to the
 * screen, and that bitmap is recycled when it is rebuilt and on detach. Target lookup casts the
 * context to Activity, so this view requires an Activity context.
 */
package jp.co.lantera.customView

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import jp.co.lantera.R

class OneViewFrontOverlayView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * Resource id of the target view from XML; 0 means none was given.
     */
    internal var mClipTargetViewId = 0

    internal var mTarget: View? = null

    internal var mColor = Color.argb(200, 0, 0, 0)

    internal var mImage: Bitmap? = null

    var cornerRadius = 10f

    /**
     * Pixels by which the hole extends past each side of the target view.
     */
    internal var mClipPadding = 5

    init {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.OneViewFrontOverlayView
        )
        cornerRadius = a.getDimensionPixelSize(R.styleable.OneViewFrontOverlayView_cornerRadius, cornerRadius.toInt()).toFloat()
        mClipTargetViewId = a.getResourceId(R.styleable.OneViewFrontOverlayView_clipTargetView, 0)
        mClipPadding =
            a.getDimensionPixelSize(R.styleable.OneViewFrontOverlayView_clipPadding, mClipPadding)
        mColor = a.getColor(R.styleable.OneViewFrontOverlayView_color, mColor)
        a.recycle()

        // Set from the xml
        if (mClipTargetViewId != 0) {
            // This runs during construction, so the target may not be in the hierarchy yet; if
            // mTarget stays null, onSizeChanged tries the lookup again.
            mTarget = (context as Activity).findViewById(mClipTargetViewId)
        }
    }

    fun setTargetView(view: View) {
        mTarget = view
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Set by a programmatic operation
        if (mTarget == null) {
            mTarget = (context as Activity).findViewById(mClipTargetViewId)
        }

        // With no target, no new bitmap is built.
        if (mTarget == null) {
            return
        }

        // Generate overlay
        drawOverlay(w, h)
    }

    private fun drawOverlay(w: Int, h: Int) {
        // Get a position of the OverlayView
        val overlayView  = this
        // Both rects are in screen coordinates, so subtracting the overlay's origin gives the
        // hole's position inside this view, even when the two views have different parents.
        val overlayLocation = getOnWidowLocations(overlayView)
        // Get a position of the Clipping View
        val targetView = mTarget!!
        val clipViewLocation = getOnWidowLocations(targetView)

        val canvas: Canvas // キャンパス
        val paint: Paint

        // ビットマップの生成
        // 透明なビットマップを生成し、貼り付ける
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

        // ペイントの準備
        canvas = Canvas(bitmap)
        paint = Paint()
        paint.color = mColor
        paint.isAntiAlias = true
        // The outer rect is wound clockwise and the hole counterclockwise, and under the path's
        // default winding fill rule the opposite windings cancel, so the hole stays transparent.
        // Example: overlay at screen (0,100), target at (40,300) sized 80x50, padding 5 gives the
        // hole (35,195)-(125,255).
        paint.style = Paint.Style.FILL

        // 背景の作成
        canvas.drawARGB(0, 0, 0, 0)

        // 背景のClippingPathを作成する
        val path = Path()
        // OverLay全体を表すPathを追加する
        path.addRoundRect(
            RectF(0f, 0f, w.toFloat(), h.toFloat()),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        // 指定のPathを削る
        path.addRoundRect(
            RectF(
                (clipViewLocation.left - overlayLocation.left - mClipPadding).toFloat(),  // left
                (clipViewLocation.top - overlayLocation.top - mClipPadding).toFloat(), // top
                (clipViewLocation.left - overlayLocation.left + clipViewLocation.width() + mClipPadding).toFloat(), // right
                (clipViewLocation.top - overlayLocation.top + clipViewLocation.height() + mClipPadding).toFloat() //bottom
            ), 0f, 0f, Path.Direction.CCW
        )

        // 背景の描写
        canvas.drawPath(path, paint)
        // やらないと再生成時のビットマップデータが残る
        if (mImage != null) {
            // The old bitmap is freed before being replaced, since it will not be drawn again.
            mImage!!.recycle()
            mImage = null
        }
        // メンバ変数にビットマップを保持する
        mImage = bitmap
    }

    /**
     * @see android.view.View#draw(android.graphics.Canvas)
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // ビットマップを描画する
        if (mImage != null) {
            canvas.drawBitmap(mImage!!, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG))
        }
    }

    /**
     * オーバーレイを外すとき
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // ビットマップをリサイクルする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            background = null
        } else {
            setBackgroundDrawable(null)
        }
        destroyDrawingCache()
        if (mImage != null) {
            // After this mImage is null, so onDraw draws nothing until a later size change
            // rebuilds the bitmap.
            mImage!!.recycle()
            mImage = null
        }
    }

    /**
     * Get a location on the screen.
     */
    private fun getOnWidowLocations(view: View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return locationToRect(view, location)
    }

    /**
     * Generate a rect from xy and width/height
     */
    private fun locationToRect(view: View, xy: IntArray): Rect {
        val rect = Rect()
        rect.set(xy[0], xy[1], xy[0] + view.width, xy[1] + view.height)
        return rect
    }
}
