/*
 * Shows the settings screen as a dialog fragment over a bare activity. On first creation it shows
 * a new SettingsDialog under the tag "SettingsDialog". After recreation it reuses the dialog that
 * the fragment manager restored and gives it this activity. Start and stop are reported to the New
 * Relic state monitor.
 */
package jp.co.lantera.ui.view.settings

import app.settings.SettingsDialog
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.tracing.Trace
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingsActivity : FragmentActivity(), TraceFieldInterface {

    override fun _nr_setTrace(trace: Trace?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup uses the same tag passed to show(), so a recreated activity does not stack a
        // second dialog on the restored one.
        val restored = supportFragmentManager.findFragmentByTag("SettingsDialog") as? SettingsDialog
        if (restored != null) {
            restored.settingsActivity = this
            return
        }
        val dialog = SettingsDialog()
        dialog.settingsActivity = this
        dialog.show(supportFragmentManager, "SettingsDialog")
    }

    override fun onStart() {
        super.onStart()
        ApplicationStateMonitor.getInstance().activityStarted()
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped()
    }
}
