/*
 * Sets the shared toolbar for loading state: while loading, the back button is visible and
 * contentView is gone, and the reverse applies otherwise.
 */
package app.webview

import android.view.View
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R

@Suppress("KotlinConstantConditions")
internal suspend fun toggleProgress(`this$0`: BaseWebFragment, isLoading: Boolean) {
    val toolbarBinding = `this$0`.requireActivity().findViewById<View>(R.id.IncLAppBar).let {
        IncludeToolbarBinding.bind(
            it
        )
    }
    val backBtnVisibility = if (isLoading) View.VISIBLE else View.GONE
    toolbarBinding.backButton.visibility = backBtnVisibility
    // Re-reads the visibility just assigned, so the branch follows isLoading: true gives back
    // VISIBLE and content GONE, false gives back GONE and content VISIBLE.
    if (toolbarBinding.backButton.visibility == View.VISIBLE) {
        toolbarBinding.contentView.visibility = View.GONE
    } else {
        toolbarBinding.contentView.visibility = View.VISIBLE
    }
}
