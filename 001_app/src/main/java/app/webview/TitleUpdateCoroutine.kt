/*
 * Writes the title into the activity's shared toolbar and keeps contentView and the back button
 * mutually exclusive: contentView shows only when the back button is not visible.
 */
package app.webview

import android.view.View
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R

@Suppress("KotlinConstantConditions")
    internal suspend fun updateTitle(`this$0`: BaseWebFragment, title: String) {
        // requireActivity throws if the fragment is not attached. The toolbar binding is rebuilt
        // from the view on every call.
        val toolbarBinding = `this$0`.requireActivity().findViewById<View>(R.id.IncLAppBar).let {
            IncludeToolbarBinding.bind(
                it
            )
        }
        toolbarBinding.titleView.text = title
        if (toolbarBinding.backButton.visibility == View.VISIBLE) {
            toolbarBinding.contentView.visibility = View.GONE
        } else {
            toolbarBinding.contentView.visibility = View.VISIBLE
        }
    }
