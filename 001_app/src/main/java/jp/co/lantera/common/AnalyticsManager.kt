/*
 * Sends screen views and custom events to Firebase Analytics, Popinfo and AppsFlyer, and also to
 * Braze for names accepted by isBrazeTargetEvent. For those names, Braze then gets the user's last
 * known location. sendScreen does all its work on the activity's UI thread, while sendEvent
 * converts parameters on the calling thread and posts the sending to the main looper. For two
 * screen names, the latest location from PopinfoUtils is read once and attached as lat and lng,
 * with empty strings when unknown.
 */
package jp.co.lantera.common

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.braze.Braze
import com.braze.models.outgoing.BrazeProperties
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Locale

import jp.co.lantera.MainApplication
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem

object AnalyticsManager {

    /**
     * 画面遷移イベントの送信
     */
    fun sendScreen(activity: Activity?, name: String, screenClass: String? = null) {
        // A null activity means nothing is sent to any SDK. runOnUiThread runs the block at once
        // when already on the UI thread, and otherwise posts it.
        activity?.runOnUiThread {
            val bundle = Bundle().apply {
                putString("screen_name", name)
                putString("screen_class", screenClass)
            }
            var location: Location? = null
            // This is an exact match on SHAKEN_YOYAKU_KANRYOU or SHAKEN_MITSUMORI_KEKKA. The
            // location fetched here is reused for the Firebase, Popinfo and AppsFlyer payloads so
            // they share the same point.
            if (isTargetEventToSendLocation(name)) {
                location = PopinfoUtils.getLatestLocation(
                    MainApplication.shared.applicationContext
                )
                if (location == null) {
                    // In the Bundle, lat and lng are Strings when the location is missing and
                    // Doubles otherwise.
                    bundle.putString("lat", "")
                    bundle.putString("lng", "")
                } else {
                    bundle.putDouble("lat", location.latitude)
                    bundle.putDouble("lng", location.longitude)
                }
            }
            FirebaseAnalytics.getInstance(
                MainApplication.shared.applicationContext
            ).logEvent("screen_view", bundle)
            // Stays null for other screens, so Popinfo gets no parameter list.
            var params: List<PopinfoEventItem>? = null
            if (isTargetEventToSendLocation(name)) {
                params = if (location == null) {
                    listOf(
                        PopinfoEventItem("lat", ""),
                        PopinfoEventItem("lng", "")
                    )
                } else {
                    listOf(
                        PopinfoEventItem("lat", location.latitude.toString()),
                        PopinfoEventItem("lng", location.longitude.toString()),
                    )
                }
            }
            Popinfo.trackEvent(
                MainApplication.shared.applicationContext,
                name,
                params
            )
            // screen_class is lowercased or replaced with none, e.g. MainActivity becomes
            // mainactivity and null becomes none.
            val eventValues: Map<String, Any> = if (isTargetEventToSendLocation(name)) {
                mapOf(
                    "screen_class" to (screenClass?.lowercase(Locale.getDefault()) ?: "none"),
                    "lat" to (location?.latitude  ?: ""),
                    "lng" to (location?.longitude ?: ""),
                )
            } else {
                mapOf(
                    "screen_class" to (screenClass?.lowercase(Locale.getDefault()) ?: "none")
                )
            }
            // The AppsFlyer event name is lowercased, e.g. SHAKEN_MITSUMORI_KEKKA becomes
            // shaken_mitsumori_kekka, while the other SDKs get the name as given.
            AppsFlyerLib.getInstance().logEvent(
                activity,
                name.lowercase(Locale.getDefault()),
                eventValues,
                listener()
            )

            if (isBrazeTargetEvent(name)) {
                Braze.getInstance(
                    MainApplication.shared.applicationContext
                )
                    .logCustomEvent(name)
                setLastKnownLocationForBraze()
            }
        }
    }

    /**
     * イベントの送信
     */
    fun sendEvent(name: String, params: Map<String, Any?>) {
        val bundle = Bundle()
        val popinfoParams = mutableListOf<PopinfoEventItem>()
        for ((k, v) in params) {
            // Firebase receives only String and Int values, and other types and nulls are left out
            // of the Bundle. Popinfo still gets every entry through toString(), so null arrives as
            // the text null.
            if (v is String) {
                bundle.putString(k, v)
            } else if (v is Int) {
                bundle.putInt(k, v)
            }
            popinfoParams.add(PopinfoEventItem(k, v.toString()))
        }
        // The Bundle and Popinfo list are built at call time, but params is iterated again when
        // this block runs, for AppsFlyer and Braze.
        Handler(Looper.getMainLooper()).post {
            FirebaseAnalytics.getInstance(
                MainApplication.shared.applicationContext
            ).logEvent(name, bundle)
            Popinfo.trackEvent(
                MainApplication.shared.applicationContext,
                name,
                popinfoParams
            )
            val eventValues = mutableMapOf<String, Any>()
            val brazeEventValues = BrazeProperties()
            for ((k, v) in params) {
                // AppsFlyer keys and values are lowercased, e.g. Shop to ABC becomes shop to abc;
                // Braze keeps the original case.
                eventValues[k.lowercase(Locale.getDefault())] =
                    v.toString().lowercase(Locale.getDefault())
                brazeEventValues.addProperty(k, v.toString())
            }
            AppsFlyerLib.getInstance().logEvent(
                MainApplication.shared.applicationContext,
                name.lowercase(Locale.getDefault()),
                eventValues,
                listener()
            )
            if (isBrazeTargetEvent(name)) {
                Braze.getInstance(
                    MainApplication.shared.applicationContext
                ).logCustomEvent(name, brazeEventValues)
                setLastKnownLocationForBraze()
            }
        }
    }

    /**
     * Returns a new listener on every call that ignores both success and error.
     */
    private fun listener(): AppsFlyerRequestListener = object: AppsFlyerRequestListener {
        override fun onSuccess() {
        }
        override fun onError(errorCode: Int, errorDesc: String) {
        }
    }

    private fun isTargetEventToSendLocation(event: String): Boolean {
        return event == "SHAKEN_YOYAKU_KANRYOU" || event == "SHAKEN_MITSUMORI_KEKKA"
    }

    private fun isBrazeTargetEvent(event: String): Boolean {
        return "SYOKAI_KANRYOMYPAGECAR_MENU CARCARE HOME_CARD HOME_DOWNLOAD HOME_CMS HOME_BCLECARD HOME_FUEL_COUPON_FIRSTHOME_FUEL_COUPON_QRCOMPLETEHOME_QRKESSAI_COMPLETEHOME_QRKESSAI_3DS_ENTRY_ENDHOME_QRKESSAI_3DS_HANDOVER_ENDRIYOUKIYAKU SHAKEN_KAKUNIN SHAKEN_KIBOUBI_SENTAKU SHAKEN_MITSUMORI SHAKEN_MITSUMORI_KEKKA SHAKEN_YOYAKU_KANRYOUSHAKEN_Kessai_KanryouSHAKEN_THANKSDeepLinkTHECARD_COMPLETE".contains(event)
    }

    /**
     * Nothing changes on Braze when Popinfo has no location or there is no current user. The
     * accuracy is converted from Float to Double.
     */
    private fun setLastKnownLocationForBraze() {
        val location = PopinfoUtils.getLatestLocation(MainApplication.shared.applicationContext)

        location?.let {
            Braze.getInstance(MainApplication.shared.applicationContext).currentUser?.setLastKnownLocation(
                it.latitude,
                it.longitude,
                it.altitude,
                it.accuracy.toDouble()
            )
        }
    }

}
