package app.coupon2

import android.content.Context
import android.widget.FrameLayout

/**
 * 読み込み中にアクティビティのコンテナに重ねるビュー（中身は layout_activity_fullscreen）。
 */
class LoadingOverlayView(context: Context) : FrameLayout(context)
