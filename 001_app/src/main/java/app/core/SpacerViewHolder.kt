package app.core

import android.view.SurfaceView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * 車検証の QR 読み取りの画面（ui.view.qr.QrReadActivity、activity_qr_reader）のビュー。
 * title は読み取り方の案内（guideText）、spacer は読み取った数の印の並び（readingLayout）。
 */
class SpacerViewHolder(
    val root: RelativeLayout,
    val backButton: ImageView,
    val barcodeView: SurfaceView,
    val title: TextView,
    val noProgress1: ImageView,
    val noProgress2: ImageView,
    val noProgress3: ImageView,
    val frame: RelativeLayout,
    val progress1: ImageView,
    val progress2: ImageView,
    val progress3: ImageView,
    val progress4: ImageView,
    val progress5: ImageView,
    val spacer: LinearLayout,
) {
    val guideText: TextView get() = title
    val readingLayout: LinearLayout get() = spacer
}
