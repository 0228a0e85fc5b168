package app.databinding

import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

/**
 * 車検証の種類を選ぶ画面（ui.view.qr.QRReadSelectActivity、activity_qr_read_select）のビュー：画像と五つのボタン。
 */
class ActivityNotificationDetailBinding(
    val root: RelativeLayout,
    val cancelButton: Button,
    val image: ImageView,
    val lightButton: Button,
    val lightElectricButton: Button,
    val normalButton: Button,
    val normalElectricButton: Button,
)
