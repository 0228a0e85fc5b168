/*
 * Reacts to a tap on one of the reading-mode choices. It first sends an analytics event named
 * after the chosen option. For options 0 to 3 it then returns the matching ReadMode through
 * QRReadSelectActivity.setResultAndFinish; any other option only finishes the activity. The label
 * passed as the third event field depends on the stored registCarInspectionCertificate flag: the
 * same choice is logged with QRCameraTourokuButton when the flag is true and with QRCameraButton
 * otherwise.
 */
package app.qr

import android.view.View
import app.analytics.AnalyticsTracker
import app.engagement.AppPreferences
import jp.co.lantera.ui.view.qr.QRReadSelectActivity

class QRSelectClickHandler(
    private val activity: QRReadSelectActivity,
    private val option: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Options 0 to 3 map in order to NORMAL, NORMAL_ELECTRIC, LIGHT and LIGHT_ELECTRIC. For
        // example, option 2 logs SELECT_MINICAR and returns ReadMode.LIGHT. Every other value,
        // negative ones included, falls through to the cancel branch.
        when (option) {
            0 -> {
                // 普通
                if (AppPreferences.getBoolean2("registCarInspectionCertificate")) {
                    // The flag is read again on each tap rather than cached. A change to the
                    // stored preference while this screen is open therefore changes the label sent
                    // by the next tap.
                    AnalyticsTracker.trackEvent(
                        "SELECT_NORMALCAR",
                        "TAP",
                        "QRCameraTourokuButton"
                    )
                } else {
                    AnalyticsTracker.trackEvent(
                        "SELECT_NORMALCAR",
                        "TAP",
                        "QRCameraButton"
                    )
                }
                // The tracking call is made before the result is set and the activity finishes, so
                // it runs on every tap of this option.
                QRReadSelectActivity.setResultAndFinish(activity, ReadMode.NORMAL)
            }
            1 -> {
                // 普通（電子）
                if (AppPreferences.getBoolean2("registCarInspectionCertificate")) {
                    AnalyticsTracker.trackEvent(
                        "SELECT_ELECTRONIC",
                        "TAP",
                        "QRCameraTourokuButton"
                    )
                } else {
                    AnalyticsTracker.trackEvent(
                        "SELECT_ELECTRONIC",
                        "TAP",
                        "QRCameraButton"
                    )
                }
                QRReadSelectActivity.setResultAndFinish(activity, ReadMode.NORMAL_ELECTRIC)
            }
            2 -> {
                // 軽自動車
                if (AppPreferences.getBoolean2("registCarInspectionCertificate")) {
                    AnalyticsTracker.trackEvent(
                        "SELECT_MINICAR",
                        "TAP",
                        "QRCameraTourokuButton"
                    )
                } else {
                    AnalyticsTracker.trackEvent(
                        "SELECT_MINICAR",
                        "TAP",
                        "QRCameraButton"
                    )
                }
                QRReadSelectActivity.setResultAndFinish(activity, ReadMode.LIGHT)
            }
            3 -> {
                // 軽自動車（電子）
                if (AppPreferences.getBoolean2("registCarInspectionCertificate")) {
                    AnalyticsTracker.trackEvent(
                        "SELECT_MINIELECTRONIC",
                        "TAP",
                        "QRCameraTourokuButton"
                    )
                } else {
                    AnalyticsTracker.trackEvent(
                        "SELECT_MINIELECTRONIC",
                        "TAP",
                        "QRCameraButton"
                    )
                }
                QRReadSelectActivity.setResultAndFinish(activity, ReadMode.LIGHT_ELECTRIC)
            }
            else -> {
                // キャンセル
                if (AppPreferences.getBoolean2("registCarInspectionCertificate")) {
                    AnalyticsTracker.trackEvent(
                        "QRCAMERA_CANCEL",
                        "TAP",
                        "QRCameraTourokuButton"
                    )
                } else {
                    AnalyticsTracker.trackEvent(
                        "QRCAMERA_CANCEL",
                        "TAP",
                        "QRCameraButton"
                    )
                }
                // Unlike the four mode branches, cancel does not go through setResultAndFinish. It
                // calls finish() directly, so no ReadMode is handed back.
                activity.finish()
            }
        }
    }
}
