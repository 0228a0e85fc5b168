/*
 * Shows a screen with a fixed version string and a navigation header, and sends a "VERSIONCODE"
 * screen event to analytics each time its view is created.
 */
package jp.co.lantera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.customView.NavigationHeader

class VersionInfomationFragment: Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The analytics call runs on every onCreateView, so recreating the view sends the screen
        // event again.
        AnalyticsManager.sendScreen(activity, "VERSIONCODE")
        val root = inflater.inflate(R.layout.fragment_version_infomation, container, false)
        val viewVersion = root.findViewById<TextView>(R.id.version)
        viewVersion.text = "version  8.0.1"
        val header = root.findViewById<NavigationHeader>(R.id.navigationHeader)
        header.visibility = View.VISIBLE
        header.setBackButtonAction {
            // Back pops the parent fragment's child back stack. If there is no parent, the safe
            // calls make this do nothing.
            parentFragment?.childFragmentManager?.popBackStack()
        }
        return root
    }
}
