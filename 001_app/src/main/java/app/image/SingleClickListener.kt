/*
 * Disables the view before running the handler and, even if the handler throws, posts a
 * DelayedViewAction after debounceMillis.
 */
package app.image

import android.view.View
import app.view.actions.DelayedViewAction

class SingleClickListener(
    private val view: View,
    private val onClick: (View) -> Unit,
    private val debounceMillis: Long,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            view.isEnabled = false
            // Throws if the click arrives with a null view.
            onClick.invoke(v!!)
        } finally {
            view.postDelayed(DelayedViewAction(view, 1), debounceMillis)
        }
    }
}
