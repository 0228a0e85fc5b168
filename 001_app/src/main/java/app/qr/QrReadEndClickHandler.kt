/*
 * Handles the buttons of QrReadEndActivity, with mode choosing the action: 0 reflects the read
 * data, 1 cancels, 2 shows an error message passed as the argument, and any other mode opens
 * settings. Reflect and cancel both log an analytics event whose label depends on the
 * registCarInspectionCertificate preference. They then end the activity through finishWithResult
 * with REFLECTION or CANCEL.
 */
package app.qr

import android.content.Intent
import app.analytics.AnalyticsTracker
import app.engagement.AppPreferences
import app.engagement.EventTracker
import jp.co.lantera.ui.view.qr.QrReadEndActivity
import jp.co.lantera.ui.view.settings.SettingsActivity

class QrReadEndClickHandler(private val activity: QrReadEndActivity, private val mode: Int) : Function1<Any?, Any> {

    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
                // Reflection does nothing while an error message is shown or the expiration date
                // view has a value.
                if (activity.errorMessage.text == "" && !activity.expirationDateView.hasValue()) {
                    if (AppPreferences.getBoolean2("registCarInspectionCertificate")) {
                        EventTracker.trackedEvents
                        AnalyticsTracker.track("QRCAMERA_HANEI", "TAP", "QRCameraTourokuButton")
                    } else {
                        EventTracker.trackedEvents
                        AnalyticsTracker.track("QRCAMERA_HANEI", "TAP", "QRCameraButton")
                    }
                    QrReadEndActivity.finishWithResult(activity, ElectricEntryPoint.REFLECTION)
                }
                return Unit
            }
            1 -> {
                if (AppPreferences.getBoolean2("registCarInspectionCertificate")) {
                    EventTracker.trackedEvents
                    AnalyticsTracker.track("QRCAMERA_CANCEL", "TAP", "QRCameraTourokuButton")
                } else {
                    EventTracker.trackedEvents
                    AnalyticsTracker.track("QRCAMERA_CANCEL", "TAP", "QRCameraButton")
                }
                QrReadEndActivity.finishWithResult(activity, ElectricEntryPoint.CANCEL)
                return Unit
            }
            2 -> {
                // Mode 2 needs p1 to be a String; any other argument throws ClassCastException.
                val message = p1 as String
                activity.errorMessage.text = message
                return Unit
            }
            else -> {
                // Any mode above 2 sends a MOVED_SUPPORT event before opening SettingsActivity.
                EventTracker.trackedEvents
                val params = mapOf("MOVED_SUPPORT" to "TAP")
                EventTracker.sendEvent("HeaderButton", params)
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
                return Unit
            }
        }
    }
}
