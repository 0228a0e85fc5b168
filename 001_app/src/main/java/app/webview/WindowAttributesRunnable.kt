/*
 * Applies the stored window layout parameters to the activity's window each time it is run.
 */
package app.webview

import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

class WindowAttributesRunnable(
    val activity: FragmentActivity,
    val attributes: WindowManager.LayoutParams,
    val type: Int
) : Runnable {

    override fun run() {
        activity.window.attributes = attributes
    }
}
