/*
 * Builds the completion screen shown after a station is chosen, binding the layout to this
 * fragment's view model. onCreateView inflates the layout, sets up the shared activity toolbar by
 * view type and starts the status job if needed. onViewCreated then sends one tracking event for
 * the matching view type and records first-run flags. It also wires three buttons to one click
 * handler class, told apart by the indexes 0, 1 and 2.
 */
package jp.co.lantera.ui.view.evvefen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.evvefen.hilt.EvveFenFinishClickHandler
import app.evvefen.hilt.HiltEvveFenFinishFragmentBase
import app.home3.EvveFenViewType
import app.image.setOnSingleClickListener
import app.ui.binding.FragmentSsFinishFindBinding
import app.ui.binding.IncludeToolbarBinding
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel
import kotlinx.coroutines.launch
import androidx.preference.PreferenceManager

open class EvveFenFinishFragment : HiltEvveFenFinishFragmentBase() {
    /**
     * Set in onCreateView and read with !! afterwards, so every later use depends on onCreateView
     * having run first.
     */
    private var binding: FragmentSsFinishFindBinding? = null

    val viewModel: EvveFenFinishViewModel by viewModels()

    final override fun viewModel(): EvveFenFinishViewModel = viewModel

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentSsFinishFindBinding.inflate(inflater, container, false).apply {
            this.viewModel = this@EvveFenFinishFragment.viewModel
        }

        binding!!.apply {
            // The binding needs the view lifecycle owner so LiveData expressions in the layout
            // update and stop together with the view.
            lifecycleOwner = this@EvveFenFinishFragment.viewLifecycleOwner
        }

        val toolbarLayout = requireActivity().findViewById<View>(R.id.include_toolbar)
        val toolbarBinding = IncludeToolbarBinding.bind(toolbarLayout)
        //ペイン
        toolbarBinding.headerPane.setVisibility(View.VISIBLE)
        //タイトル
        val pane = toolbarBinding.titleText
        pane.setVisibility(View.VISIBLE)
        // The message area stays hidden only in the FIRST flow; every other type shows it.
        if (viewModel.viewType == EvveFenViewType.FIRST) {
            toolbarBinding.msgLayout.setVisibility(View.GONE) // レイアウト非表示
        } else {
            toolbarBinding.msgLayout.setVisibility(View.VISIBLE)
        }

        //左アイコン
        val lBtn = toolbarBinding.backIcon
        lBtn.setVisibility(View.GONE)

        //アイコン
        val FBtn = toolbarBinding.headerIcon
        FBtn.setVisibility(View.GONE)

        val SBtn = toolbarBinding.barLayout
        SBtn.setVisibility(View.GONE)

        //タイトル
        pane.setText(getText(R.string.title_ss_tourokukanryou))

        // Starts the status job only when no status value exists yet, so a recreated view reuses
        // the status the view model already holds.
        if (viewModel.statusSource.value == null) {
            val model = viewModel
            model.viewModelScope.launch { model.starStatusJob() }
        }

        return binding!!.root
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // At most one event is sent, for the matching type; other types send nothing. FIRST also
        // turns on the deep-link flag and logs the stored value.
        if (viewModel.viewType == EvveFenViewType.FIRST) {
            EventTracker.sendSimpleEvent("SYOKAI_KANRYO")
            AppPreferences.put(true, "isDeepLinkAllowed")
            LogInstrumentation.d(this.javaClass.name, "isDeepLinkAllowed: ${AppPreferences.get("isDeepLinkAllowed")}")
        } else if (viewModel.viewType == EvveFenViewType.HOME) {
            EventTracker.sendSimpleEvent("HOME_SSSENTAKU_COMPLETE")
        } else if (viewModel.viewType == EvveFenViewType.REFUEL) {
            EventTracker.sendSimpleEvent("QRSSTOUROKU")
        } else if (viewModel.viewType == EvveFenViewType.ALLIANCE) {
            EventTracker.sendSimpleEvent("OKINIIRISSSENTAKU")
        } else if (viewModel.viewType == EvveFenViewType.SEARCH) {
            EventTracker.sendSimpleEvent("TENPOKENSAKUTOUROKUCOMPLETE")
        }

        // Marks FIRSTRUN true in the default preferences on every visit to this screen, whatever
        // the view type.
        PreferenceManager.getDefaultSharedPreferences(requireActivity())?.edit()?.putBoolean("FIRSTRUN", true)?.apply()

        binding!!.handler.openMainButton.setOnSingleClickListener(EvveFenFinishClickHandler(this, 0))
        binding!!.handler.signUpButton.setOnSingleClickListener(EvveFenFinishClickHandler(this, 1))
        binding!!.finishLayout.finishButton.setOnSingleClickListener(EvveFenFinishClickHandler(this, 2))


    }
}
