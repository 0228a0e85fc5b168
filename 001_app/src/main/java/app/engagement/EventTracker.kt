/*
 * Entry point for analytics events. sendEvent and its aliases turn a parameter map into a Firebase
 * Bundle and Popinfo items on the calling thread, then post an EventTask with id 0 to the main
 * looper, which does the sending later. Simple events post a DispatchRunnable instead. EventTask
 * reads trackedEvents and calls updateLastKnownLocation when it decides whether to log to Braze.
 */
package app.engagement

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.dispatch2.DispatchRunnable
import app.util.AppUtils
import com.braze.Braze
import jp.co.lantera.MainApplication
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem
import kotlin.jvm.internal.Ref

object EventTracker {
    /**
     * Exact names sent to Braze in addition to the substring list in EventTask.
     */
    @JvmField
    val trackedEvents = setOf("CARD_NYUKAI_SOKUSHIN")

    @JvmStatic
    fun sendEvent(name: String, params: Map<String, Any?>) {
        val firebaseBundle = Ref.ObjectRef<Bundle?>()
        val popinfoItems = ArrayList<PopinfoEventItem>()

        firebaseBundle.element = Bundle()
        // Only String and Int values enter the Bundle, but every entry reaches Popinfo through
        // toString. For example, {"count": 3, "flag": true} gives a Bundle with count=3 and the
        // Popinfo pairs ("count","3") and ("flag","true").
        for ((key, value) in params) {
            if (value is String) firebaseBundle.element?.putString(key, value)
            else if (value is Int) firebaseBundle.element?.putInt(key, value)
            popinfoItems.add(PopinfoEventItem(key, value.toString()))
        }

        // post returns at once, so the sending happens on a later main-thread turn, even when the
        // caller is already on the main thread.
        Handler(Looper.getMainLooper()).post(EventTask(name, firebaseBundle, popinfoItems, params, 0))
    }

    /**
     * Does nothing when Popinfo has no location or Braze has no current user. The float accuracy
     * is widened to a double.
     */
    fun updateLastKnownLocation() {
        MainApplication.shared.let {
            val location = PopinfoUtils.getLatestLocation(AppUtils.application().applicationContext)
            if (location != null) {
                Braze.getInstance(AppUtils.application().applicationContext).currentUser?.setLastKnownLocation(location.latitude, location.longitude, location.altitude, location.accuracy.toDouble())
            }
        }
    }

    // 呼び出し側の別名
    fun logEvent(name: String, params: Map<String, Any?>) = sendEvent(name, params)

    fun send(name: String, params: Map<String, Any?>) = sendEvent(name, params)

    fun screenView(name: String) = sendSimpleEvent(name)

    /**
     * Takes no parameters and posts a DispatchRunnable with 2 rather than an EventTask.
     */
    fun sendSimpleEvent(name: String) {
        Handler(Looper.getMainLooper()).post(DispatchRunnable(name, 2, null))
    }

    /**
     * Compares exact names, so null or any other name gives false.
     */
    fun isShakenResult(eventName: String?): Boolean {
        return eventName == "SHAKEN_YOYAKU_KANRYOU" || eventName == "SHAKEN_MITSUMORI_KEKKA"
    }
}
