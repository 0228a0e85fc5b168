package app.coupon2

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 設定のメニューの見出しの枠（SettingsMenuPopulator が見出しの行 view_section_label を入れる）。
 */
class CouponSectionView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
