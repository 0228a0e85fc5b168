package jp.co.lantera.ui.view.evvefen

import android.view.View
import androidx.navigation.fragment.findNavController
import app.evvefen.hilt.HiltEvveFenNoBottomBarFragmentBase
import app.home3.EvveFenViewType
import app.image.setOnSingleClickListener
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R

class EvveFenNoBottomBarFragment : HiltEvveFenNoBottomBarFragmentBase() {

    override fun onWebViewReady() {
        findNavController().navigateUp()
    }

    /**
     * Hides the header icon, message and bar for every type. Back icon and title change only for
     * FIRST, FINISH1 (first run, no back) and HOME; other types keep the base class setup.
     */
    override fun setupHeaderContent() {
        super.setupHeaderContent()
        val activityBinding = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.include_toolbar))

        val lBtn = activityBinding.headerIcon
        lBtn.setVisibility(View.GONE)

        val msgLayout = activityBinding.msgLayout
        msgLayout.setVisibility(View.GONE) // レイアウト非表示

        val barLayout = activityBinding.barLayout
        barLayout.setVisibility(View.GONE) // レイアウト非表示

        // FIRST keeps a working back icon and hides the header pane. FINISH1 shows the same
        // title with no back icon.
        if (viewModel.viewType == EvveFenViewType.FIRST) {
            val helpBtn = activityBinding.titleText
            helpBtn.setText(getText(R.string.header_title_syoukaitouroku))

            val FBtn = activityBinding.headerPane
            FBtn.setVisibility(View.GONE)

            val SBtn = activityBinding.backIcon
            SBtn.setVisibility(View.VISIBLE)
            SBtn.setOnSingleClickListener {
                findNavController().navigateUp()
            }
        }

        if (viewModel.viewType == EvveFenViewType.FINISH1) {
            val SBtn = activityBinding.backIcon
            SBtn.setVisibility(View.GONE)

            val helpBtn = activityBinding.titleText
            helpBtn.setText(getText(R.string.header_title_syoukaitouroku))

        }

        if (viewModel.viewType == EvveFenViewType.HOME) {
            val SBtn = activityBinding.backIcon
            SBtn.setVisibility(View.GONE)

            val helpBtn = activityBinding.titleText
            // HOME clears the title instead of leaving the previous screen's text.
            helpBtn.setText("")

        }

    }
}
