/*
 * Click action for the push popup. It records a push-open event, starts MainActivity with the
 * message id under popinfoMessageID, and then finishes the popup.
 */
package popinfo

import android.content.Intent
import android.view.View
import jp.co.lantera.MainActivity
import jp.co.lantera.ui.view.push.CustomPopinfoPopup

class PopinfoClickHandler(
    private val popup: CustomPopinfoPopup,
    private val popinfoMessageId: Long
) :
    (View) -> Unit {
    override fun invoke(view: View) {
        with(popup) {
            trackEventPushOpen()
            Intent(this, MainActivity::class.java).apply {
                putExtra("popinfoMessageID", popinfoMessageId)
                // Inside apply, this is the Intent, while startActivity resolves to the popup from
                // the enclosing with block.
                startActivity(this)
            }
            finish()
        }
    }
}
