/*
 * Shows the base class's web screen with only a back icon in the shared activity toolbar. The base
 * header setup runs first, then the header pane is hidden.
 */
package jp.co.lantera.ui.view.evvefen

import android.view.View
import androidx.navigation.fragment.findNavController
import app.evvefen.hilt.HiltEvveFenExFragmentBase
import app.image.setOnSingleClickListener
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R

class EvveFenExFragment : HiltEvveFenExFragmentBase() {

    /**
     * Leaves this screen as soon as the web view reports ready, the same step the back icon takes.
     */
    override fun onWebViewReady() {
        findNavController().navigateUp()
    }

    override fun setupHeaderContent() {
        super.setupHeaderContent()
        val binding = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.include_toolbar))
        val backIcon = binding.backIcon
        backIcon.setVisibility(View.VISIBLE)
        backIcon.setOnSingleClickListener {
            findNavController().navigateUp()
        }
        val pane = binding.headerPane
        pane.setVisibility(View.GONE)
    }
}
