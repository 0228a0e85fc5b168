package app.coupon2

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 設定のメニューの 1 項目の枠（SettingsMenuPopulator が項目の行 view_settings_menu_item を入れ、押されたときの処理を付ける）。
 */
class ThemePreviewBinder(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
