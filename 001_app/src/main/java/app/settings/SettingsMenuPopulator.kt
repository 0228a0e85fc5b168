/*
 * Rebuilds the settings fragment's menu list by clearing its container, adding a section header
 * and then adding one clickable row per menu label. The set of labels depends on the build type,
 * and the tsid entry appears only outside PROD builds. Each row's click goes to MenuClickListener
 * with kind 0, the label and the fragment, so every label must match a string that listener
 * switches on.
 */
package app.settings

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.coupon2.CouponSectionView
import app.coupon2.ThemePreviewBinder
import app.image.BuildType
import app.image.buildType
import app.util.AppUtils
import app.webview.BaseActivity
import jp.co.lantera.R
import jp.co.lantera.ui.view.settings.SettingsFragment

class SettingsMenuPopulator(private val fragment: SettingsFragment) {

    fun populate() {
        // Nothing is built while the fragment has no view; otherwise the binding is taken to be
        // non-null, and !! throws if it is null.
        if (fragment.view != null) {
            val binding = fragment.binding!!
            val container = binding.second as LinearLayout
            // Clearing first lets populate run again without duplicating the header or rows.
            container.removeAllViews()
            // The context must be a BaseActivity, otherwise the cast throws.
            val ctx = (fragment.context as BaseActivity?)!!

            val label = CouponSectionView(ctx, null)
            val header = LayoutInflater.from(ctx).inflate(R.layout.view_section_label, label, false)
            label.addView(header)
            val tvTitle = requireChild<TextView>(header, R.id.title)
            tvTitle.setText("その他")
            container.addView(label)
            // The else branch covers every build type other than PROD and adds the tsid entry.
            val menuNames = when (AppUtils.buildType) {
                BuildType.PROD -> arrayOf(
                    "ユーザーサポートサイト",
                    "よくあるご質問",
                    "規約類",
                    "プライバシーポリシー",
                    "お知らせ設定",
                    "バージョン情報"
                )

                else -> arrayOf(
                    "ユーザーサポートサイト",
                    "よくあるご質問",
                    "規約類",
                    "プライバシーポリシー",
                    "お知らせ設定",
                    "バージョン情報",
                    "tsid"
                )
            }
            val length = menuNames.size
            for (i2 in 0 until length) {
                val menuText = menuNames[i2]
                val context = fragment.context
                // Kind 0 selects the settings menu branch, and the label is passed unchanged as
                // the first payload.
                val clickListener = MenuClickListener(menuText, 0, fragment)
                val item = ThemePreviewBinder(context as BaseActivity, null)
                val rootView = LayoutInflater.from(item.context)
                    .inflate(R.layout.view_settings_menu_item, item, false)
                item.addView(rootView)
                // These lookups throw if the inflated layout lacks these ids, even though their
                // results are not kept.
                requireChild<LinearLayout>(rootView, R.id.menu_container)
                val tvMenuName = requireChild<TextView>(rootView, R.id.menu_name)
                requireChild<TextView>(rootView, R.id.menu_description)
                val imgMenuIcon = requireChild<ImageView>(rootView, R.id.menu_icon)
                val itemLayout = rootView as RelativeLayout
                // The listener is set on the outer item, so a tap anywhere on the row triggers it.
                item.setOnClickListener(clickListener)
                tvMenuName.setText(menuText)
                imgMenuIcon.visibility = View.VISIBLE
                container.addView(item)
            }
        }
    }

    // Fails like a generated view binding when a required child view is missing.
    private fun <T : View> requireChild(root: View, id: Int): T =
        root.findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
