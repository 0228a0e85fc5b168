/*
 * Runs one of two deferred jobs chosen by id, and casts its four untyped constructor values to the
 * types that job expects. With id 0 it sends one analytics event to Firebase, Popinfo, AppsFlyer
 * and New Relic, and to Braze for selected names. EventTracker.sendEvent builds those arguments
 * and posts this task to the main looper. Any other id cancels one WorkManager work spec in every
 * given scheduler and then calls Schedulers.schedule with the same configuration and database.
 * Arguments given in an order the casts don't expect fail at run time.
 */
package app.engagement

import android.os.Bundle
import app.tracking.EventLogListener
import app.util.AppUtils
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import com.appsflyer.AppsFlyerLib
import com.braze.Braze
import com.braze.models.outgoing.BrazeProperties
import com.google.firebase.analytics.FirebaseAnalytics
import com.newrelic.agent.android.NewRelic
import jp.co.lantera.MainApplication
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem
import kotlin.jvm.internal.Ref

/**
 * The meaning of first through fourth depends on id: for 0 they are the event name, a Bundle
 * holder, Popinfo items and the raw parameter map; otherwise they are schedulers, a work id, the
 * configuration and the database.
 */
class EventTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val id: Int
) : Runnable {
    override fun run() {
        when (id) {
            0 -> {
                val eventName = first as String
                // The Bundle arrives inside a Ref.ObjectRef, so its element is read only when the
                // task runs and may be null, in which case Firebase gets no parameters.
                val firebaseBundle = second as Ref.ObjectRef<Bundle?>
                val popinfoItems = third as ArrayList<PopinfoEventItem>
                val attrs = fourth as Map<String, Any?>

                MainApplication.shared.let {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(AppUtils.application().applicationContext)
                    firebaseAnalytics.logEvent(eventName, firebaseBundle.element)
                    Popinfo.trackEvent(AppUtils.application().applicationContext, eventName, popinfoItems)

                    // Each attribute goes to three maps in different forms: {"Plan": "Gold"} gives
                    // AppsFlyer plan=gold, Braze Plan=Gold and New Relic Plan=Gold. A null value
                    // becomes the text "null".
                    val afValues = LinkedHashMap<String, Any>()
                    val brazeProperties = BrazeProperties()

                    // event_name is put in before the loop runs, so an attribute with the same key
                    // replaces it.
                    val brazeValues = mutableMapOf<String, Any>("event_name" to eventName)
                    for ((k, v) in attrs) {
                        afValues[k.lowercase()] = v.toString().lowercase()
                        brazeProperties.addProperty(k, v.toString())
                        brazeValues[k] = v.toString()
                    }

                    MainApplication.shared.let {
                        // AppsFlyer gets the event name in lowercase too, and EventLogListener(3)
                        // receives the outcome.
                        AppsFlyerLib.getInstance().logEvent(AppUtils.application().applicationContext, eventName.lowercase(), afValues, EventLogListener(3))
                    }

                    // Event names that are also sent to Braze; the joined list is matched by substring
                    val trackedAsAction = "SYOKAI_KANRYOMYPAGECAR_MENU CARCARE HOME_CARD HOME_DOWNLOAD HOME_CMS HOME_BCLECARD HOME_FUEL_COUPON_FIRSTHOME_FUEL_COUPON_QRCOMPLETEHOME_QRKESSAI_COMPLETEHOME_QRKESSAI_3DS_ENTRY_ENDHOME_QRKESSAI_3DS_HANDOVER_ENDRIYOUKIYAKU SHAKEN_KAKUNIN SHAKEN_KIBOUBI_SENTAKU SHAKEN_MITSUMORI SHAKEN_MITSUMORI_KEKKA SHAKEN_YOYAKU_KANRYOUSHAKEN_Kessai_KanryouSHAKEN_THANKSDeepLinkTHECARD_COMPLETE".contains(eventName) ||
                        EventTracker.trackedEvents.contains(eventName)
                    // contains is a substring test on the joined names, so "CARCARE" matches, and
                    // so does a fragment such as "HOME". trackedEvents adds exact names on top of
                    // that.
                    if (trackedAsAction) {
                        Braze.getInstance(AppUtils.application().applicationContext).logCustomEvent(eventName, brazeProperties)
                        // The Braze user's location is refreshed only after a Braze event has been
                        // logged.
                        EventTracker.updateLastKnownLocation()
                    }

                    // New Relic records every event, whether or not Braze received it.
                    NewRelic.recordCustomEvent("SendEvent", brazeValues)
                }
            }
            else -> {
                val tasks = first as List<Scheduler>
                val workSpec = second as WorkGenerationalId
                val config = third as Configuration
                val workDb = fourth as WorkDatabase
                // Each scheduler drops the spec by its workSpecId before scheduling runs again, so
                // the spec is scheduled from what the database holds now. The generation is not
                // used.
                for (task in tasks) {
                    task.cancel(workSpec.workSpecId)
                }
                Schedulers.schedule(config, workDb, tasks)
            }
        }
    }
}
