/*
 * Settings screen fragment that inflates its layout, checks that each required child view exists,
 * and keeps the root, back icon and menu list in a DataHolder. onCreateView must fill binding
 * before onViewCreated reads it with !!, and the fragment lifecycle calls them in that order. The
 * back icon finishes the hosting activity, a "MYPAGE" event is sent when the view is created, and
 * each resume restarts a collector on the view model's event flow.
 */
package jp.co.lantera.ui.view.settings

import app.engagement.EventTracker
import app.settings.SettingsBaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.core.DataHolder
import androidx.viewbinding.ViewBindings
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SettingsFragment : SettingsBaseFragment() {
    /**
     * Scoped to this fragment and created lazily on first access; getViewModel hands the same
     * instance to the base class.
     */
    private val settingsViewModel: BaseViewModel by viewModels()

    override fun getViewModel(): BaseViewModel {
        return settingsViewModel
    }

    var binding: DataHolder? = null

    private var eventsJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        // Tracks the view id that is reported when a required child view is missing
        var missingId = R.id.back_icon
        // Each view that is found moves missingId on to the next view to check. For example, if
        // back_icon and header_pane exist but menuList does not, the exception names menuList.
        val backIcon = ViewBindings.findChildViewById<View>(rootView, R.id.back_icon) as ImageView?
        if (backIcon != null) {
            missingId = R.id.header_pane
            if ((ViewBindings.findChildViewById<View>(rootView, R.id.header_pane) as LinearLayout?) != null) {
                missingId = R.id.menuList
                val menuLayout = ViewBindings.findChildViewById<View>(rootView, R.id.menuList) as LinearLayout?
                if (menuLayout != null) {
                    val root = rootView as LinearLayout
                    missingId = R.id.title_layout
                    // title_layout and title_text are only checked for presence; they are not kept
                    // in the binding.
                    if (ViewBindings.findChildViewById<View>(rootView, R.id.title_layout) != null) {
                        missingId = R.id.title_text
                        if ((ViewBindings.findChildViewById<View>(rootView, R.id.title_text) as TextView?) != null) {
                            binding = DataHolder(root, backIcon, menuLayout)
                            return root
                        }
                    }
                }
            }
        }
        // getResourceName returns the full package:type/entry name, so the message identifies the
        // first missing view.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()
        // Cancelling the earlier job keeps a single collector across repeated resumes, and the job
        // also ends with the view lifecycle scope.
        eventsJob?.cancel()
        eventsJob = viewLifecycleOwner.lifecycleScope.launch {
            settingsViewModel.events.collect { }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventTracker.sendSimpleEvent("MYPAGE")
        val currentBinding = binding!!
        (currentBinding.first as ImageView).setOnClickListener {
            requireActivity().finish()
        }
    }
}
