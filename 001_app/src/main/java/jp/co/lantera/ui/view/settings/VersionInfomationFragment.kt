package jp.co.lantera.ui.view.settings

import B3.WorkRequestBuilder
import K4.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.image.ErrorDialogs
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.tracing.Trace
import dagger.hilt.android.AndroidEntryPoint
import j2.ViewHelpers
import jp.co.lantera.R

@AndroidEntryPoint
class VersionInfomationFragment : Fragment(), TraceFieldInterface {
    var binding: WorkRequestBuilder? = null

    override fun _nr_setTrace(trace: Trace?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // This is the same lookup chain as the settings screen with two more required views.
        // missingId always names the first absent view when the NullPointerException is thrown.
        val rootView = inflater.inflate(2131558504, container, false)
        // Tracks the view id that is reported when a required child view is missing
        var missingId = 2131361922
        val backIcon = ViewHelpers.findChildViewById(rootView, 2131361922) as ImageView?
        if (backIcon != null) {
            missingId = 2131362253
            if ((ViewHelpers.findChildViewById(rootView, 2131362253) as LinearLayout?) != null) {
                missingId = 2131362310
                if ((ViewHelpers.findChildViewById(rootView, 2131362310) as ImageView?) != null) {
                    missingId = 2131362723
                    if (ViewHelpers.findChildViewById(rootView, 2131362723) != null) {
                        missingId = 2131362724
                        val titleText = ViewHelpers.findChildViewById(rootView, 2131362724) as TextView?
                        if (titleText != null) {
                            missingId = 2131362758
                            val versionText = ViewHelpers.findChildViewById(rootView, 2131362758) as TextView?
                            if (versionText != null) {
                                val root = rootView as RelativeLayout
                                // The binding keeps the root, the back icon, the title and the
                                // version text. The trailing 5 is a fixed argument.
                                binding = WorkRequestBuilder(root, backIcon, titleText, versionText, 5)
                                return root
                            }
                        }
                    }
                }
            }
        }
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The event is sent each time the view is created, including when a configuration change
        // recreates it.
        EventTracker.sendSimpleEvent("VERSIONCODE")
        val imageButton = binding!!.second as ImageView
        // Tapping the back icon finishes the hosting activity rather than popping this fragment.
        ErrorDialogs.setOnSingleClickListener(imageButton, {
            requireActivity().finish()
        })
        (binding!!.third as TextView).text = getText(R.string.text_version_information)
        (binding!!.fourth as TextView).text = "version  9.0.6"
    }
}
