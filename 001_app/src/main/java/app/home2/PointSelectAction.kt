/*
 * Runs one home-screen point action chosen by mode. Modes 0, 4 and 5 navigate inside the app,
 * modes 1, 2 and 3 open an external link, and modes 6, 7 and 8 log a tap and show a notice dialog.
 * Each notice mode passes a new PointSelectAction as the dialog's callback, so mode 6 leads to 3,
 * 7 to 1 and 8 to 2. Every listed branch returns Unit, while an unlisted mode does nothing and
 * returns the fragment.
 */
package app.home2

import android.content.Intent
import android.net.Uri
import androidx.navigation.fragment.NavHostFragment
import app.api.model.BestMyss
import app.engagement.EventTracker
import app.home3.EvveFenViewType
import jp.co.lantera.R
import jp.co.lantera.ui.view.home.HomeFragment

class PointSelectAction(
    val fragment: HomeFragment,
    val mode: Int
) : Function0<Any> {

    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                // The best station is read from the view model twice; when it is null, code and
                // name fall back to empty strings and navigation still happens.
                val read = fragment.mySsViewModel.bestMyss.value as BestMyss?
                val code = read?.code ?: ""
                val name = (fragment.mySsViewModel.bestMyss.value as BestMyss?)?.name ?: ""
                val action = ActionHomeToRennoRia(code, name)
                NavHostFragment.findNavController(fragment).navigate(action)
            }
            1 -> {
                // Fails when the fragment is not attached.
                fragment.requireContext()
                val sourceUri = "https://dpoint.docomo.ne.jp/app/applink/toStore.html?launch=dpointcard&storeid=YOUR_STORE_ID"
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sourceUri)))
            }
            2 -> {
                fragment.requireContext()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://iaeonapps.page.link/?link=https://www.aeon.com/aeonapp/screen/member&apn=jp.co.aeonst.app.myaeon&isi=1565489157&ibi=jp.co.aeonst.app.myaeon&utm_source=home&efr=0&ius=iaeon"))
                // NEW_TASK with CLEAR_TASK starts the target in a fresh task, clearing any
                // existing task for that activity first.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                fragment.startActivity(intent)
            }
            3 -> {
                // As in the other link modes, requireContext throws IllegalStateException before
                // any activity is started.
                fragment.requireContext()
                val sourceUri = "https://r10.to/example-app"
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sourceUri)))
            }
            4 -> {
                val viewType = EvveFenViewType.HOME
                val action = ActionHomeToEvveFen()
                NavHostFragment.findNavController(fragment).navigate(action)
            }
            5 -> {
                val viewType = EvveFenViewType.HOME
                val action = ActionHomeToEvveFenEx()
                NavHostFragment.findNavController(fragment).navigate(action)
            }
            6 -> {
                // All three notice modes log under the same event name and differ only in the map
                // key.
                EventTracker.sendEvent("Point_Select_Button", mapOf("RAKUTEN" to "TAP"))
                fragment.showErrorDialog(
                    R.string.rakuten_notification_dialog_msg_fixed_amount_point,
                    PointSelectAction(fragment, 3)
                )
            }
            7 -> {
                EventTracker.sendEvent("Point_Select_Button", mapOf("DPOINT" to "TAP"))
                fragment.showErrorDialog(
                    R.string.dpoint_notification,
                    PointSelectAction(fragment, 1)
                )
            }
            8 -> {
                EventTracker.sendEvent("Point_Select_Button", mapOf("IAEON" to "TAP"))
                fragment.showErrorDialog(
                    R.string.iaeon_notification,
                    PointSelectAction(fragment, 2)
                )
            }
            else -> fragment
        }
    }
}
