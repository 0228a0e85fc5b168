package jp.co.lantera.ui.view.settings

import K4.EventTracker
import Z4.SettingsBaseFragment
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
import j2.ViewHelpers
import jp.co.lantera.ui.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

class SettingsFragment : SettingsBaseFragment() {
    private val settingsViewModel: BaseViewModel by viewModels()

    override fun getViewModel(): BaseViewModel {
        return settingsViewModel
    }

    var binding: DataHolder? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Required children are looked up in turn. missingId is set just before each lookup, so
        // the exception names the first view that was not found.
        val rootView = inflater.inflate(2131558501, container, false)
        // Tracks the view id that is reported when a required child view is missing
        var missingId = 2131361922
        val backIcon = ViewHelpers.findChildViewById(rootView, 2131361922) as ImageView?
        if (backIcon != null) {
            missingId = 2131362253
            if ((ViewHelpers.findChildViewById(rootView, 2131362253) as LinearLayout?) != null) {
                missingId = 2131362343
                val menuLayout = ViewHelpers.findChildViewById(rootView, 2131362343) as LinearLayout?
                if (menuLayout != null) {
                    val root = rootView as LinearLayout
                    missingId = 2131362723
                    if (ViewHelpers.findChildViewById(rootView, 2131362723) != null) {
                        missingId = 2131362724
                        if ((ViewHelpers.findChildViewById(rootView, 2131362724) as TextView?) != null) {
                            // The binding keeps only the root, the back icon and the menu layout.
                            // The other two views are checked for presence only.
                            binding = DataHolder(root, backIcon, menuLayout)
                            return root
                        }
                    }
                }
            }
        }
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()
        // The collector belongs to the view lifecycle scope and is cancelled with the view. Events
        // are received and ignored.
        viewLifecycleOwner.lifecycleScope.launch {
            settingsViewModel.events.collect { }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventTracker.sendSimpleEvent("MYPAGE")
        // binding is set only when onCreateView returns, so it is non-null here. The back icon
        // finishes the host activity.
        val currentBinding = binding!!
        (currentBinding.method as ImageView).setOnClickListener {
            requireActivity().finish()
        }
    }
}
