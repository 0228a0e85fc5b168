/*
 * Depending on a flag set at construction, either loads a portal page carrying tsid and otoken
 * into the web view or shows AvoidTakeOverDialogFragment.
 */
package app.callbacks2

import app.engagement.AppPreferences
import app.webview.BaseWebFragment
import jp.co.lantera.common.AvoidTakeOverDialogFragment
import jp.co.lantera.ui.view.MyPageFragment

class TakeOverResultHandler(private val isTakeOverOK: Boolean,
    private val fragment: MyPageFragment
) :
    Any() {
    suspend fun handle() {
        if (isTakeOverOK) {
            fragment.webView.loadUrl(
                "https://portal.members.example/web/BCL0203.aspx?tsid=${AppPreferences.tsid}&ot=${AppPreferences.otoken}&frm=mypage",
                BaseWebFragment.appHeaders()
            )
        } else {
            // The dialog is attached to the parent fragment manager under its class name as tag.
            AvoidTakeOverDialogFragment()
                .show(
                    fragment.parentFragmentManager,"AvoidTakeOverDialogFragment"
                )
        }
    }
}
