/*
 * Shows the last first-run screen. It sets the host's title, records the screen view and marks the
 * first run as done in the default preferences. Its button then opens MainActivity and finishes
 * the host activity.
 */
package jp.co.lantera.FirstStartUp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.firstRunKey

///
///  SSIDFinishFragment
/// SSIDの登録が完了したときの画面
class SSIDFinishFragment : Fragment() {
    // region Main
    /// 画面初期化
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_ssid_finish, container, false)
    }

    /// 画面表示
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? FirstStartUpActivity)?.setTitle("登録完了", true)
        AnalyticsManager.sendScreen(activity, "SYOKAI_KANRYO")

        // The flag is written as soon as this view is shown, before the button is tapped. apply
        // saves it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(requireActivity())?.edit()?.putBoolean(firstRunKey, true)?.apply()

        view.findViewById<Button>(R.id.openMainButton).setOnClickListener {
            AnalyticsManager.sendEvent("SyokaiKanryoButton", mapOf("SYOKAI_KANRYO" to "TAP"))
            // Finishing the host right after starting MainActivity takes the first-run activity
            // off the back stack, so going back from the main screen does not return here.
            activity?.startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
        }
    }
    // endregion

}
