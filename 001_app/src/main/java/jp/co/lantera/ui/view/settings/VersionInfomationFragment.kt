/*
 * Version information screen. onCreateView inflates the layout, confirms six required child views
 * in a fixed order, and keeps the root, back icon, title text and version text in a
 * WorkRequestBuilder. onViewCreated reads that holder with !!, so it relies on onCreateView having
 * succeeded first. It sends a "VERSIONCODE" event, makes the back icon finish the activity, and
 * fills the title from a string resource and the version text from a fixed literal.
 */
package jp.co.lantera.ui.view.settings

import app.engagement.EventTracker
import app.work.WorkRequestBuilder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.image.setOnSingleClickListener
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.tracing.Trace
import dagger.hilt.android.AndroidEntryPoint
import androidx.viewbinding.ViewBindings
import jp.co.lantera.R

@AndroidEntryPoint
class VersionInfomationFragment : Fragment(), TraceFieldInterface {
    var binding: WorkRequestBuilder? = null

    /**
     * Required by TraceFieldInterface; this fragment keeps no trace, so the body is empty.
     */
    override fun _nr_setTrace(trace: Trace?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_version_information, container, false)
        // Tracks the view id that is reported when a required child view is missing
        var missingId = R.id.back_icon
        val backIcon = ViewBindings.findChildViewById<View>(rootView, R.id.back_icon) as ImageView?
        if (backIcon != null) {
            // Views are checked in this order: back_icon, header_pane, logo_image, title_layout,
            // title_text, version. A layout that has all of them except version throws an
            // exception naming version.
            missingId = R.id.header_pane
            if ((ViewBindings.findChildViewById<View>(rootView, R.id.header_pane) as LinearLayout?) != null) {
                missingId = R.id.logo_image
                if ((ViewBindings.findChildViewById<View>(rootView, R.id.logo_image) as ImageView?) != null) {
                    missingId = R.id.title_layout
                    if (ViewBindings.findChildViewById<View>(rootView, R.id.title_layout) != null) {
                        missingId = R.id.title_text
                        val titleText = ViewBindings.findChildViewById<View>(rootView, R.id.title_text) as TextView?
                        if (titleText != null) {
                            missingId = R.id.version
                            val versionText = ViewBindings.findChildViewById<View>(rootView, R.id.version) as TextView?
                            if (versionText != null) {
                                // The cast assumes the layout's root is a RelativeLayout and
                                // throws ClassCastException otherwise.
                                val root = rootView as RelativeLayout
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
        EventTracker.sendSimpleEvent("VERSIONCODE")
        // The holder's second, third and fourth slots are read as ImageView, TextView and
        // TextView; a view of another type in any of them throws ClassCastException.
        val imageButton = binding!!.second as ImageView
        imageButton.setOnSingleClickListener {
            requireActivity().finish()
        }
        (binding!!.third as TextView).text = getText(R.string.text_version_information)
        (binding!!.fourth as TextView).text = "version  9.0.6"
    }
}
