/*
 * Routes callbacks from many libraries through one class. Each instance holds an integer kind and
 * a target object. The interface method the caller invokes picks the behaviour, and where one
 * interface serves several uses, kind picks the branch. Navigation selections, activity and
 * permission results, datatransport critical sections and CCT uploads, Firebase task completions
 * and continuations, a SQLite open-helper factory, Braze card and value callbacks and fragment
 * results all land here. Where a library keeps members non-public, the code reaches them by
 * reflection, so those member names must match the library classes at runtime.
 */
package app.callback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.webview.FragmentWebChromeClient
import com.braze.BrazeUser
import com.braze.events.IValueCallback
import com.braze.models.cards.ICardListener
import com.braze.ui.feed.view.BaseFeedCardView
import com.google.android.datatransport.cct.internal.LogResponse
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.datatransport.runtime.retries.Function
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.encoders.DataEncoder
import com.google.firebase.encoders.EncodingException
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import app.evvefen.hilt.EvveFenDialogFragment as EvveFenDialog
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Objects
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import jp.co.lantera.MainApplication
import jp.co.lantera.ui.view.firstStartUp.AgreementFragment
import jp.co.lantera.ui.view.qr.MakerSelectActivity
import jp.quavalor.popinfo.sdk.Popinfo

/**
 * Only onActivityResult, execute, onComplete and onSuccess read kind. Every other override ignores
 * it and casts target to the one type it expects, so a target of the wrong type fails with
 * ClassCastException when the callback fires, not when the dispatcher is built. Neither
 * constructor value changes after construction.
 */
class CallbackDispatcher(@JvmField val kind: Int, @JvmField val target: Any?) : ICardListener, OnCompleteListener<Any?>, ComponentFactory<Any?>, ActivityResultCallback<Any?>, SynchronizationGuard.CriticalSection<Any?>, SupportSQLiteOpenHelper.Factory, IValueCallback<Any?>, Continuation<Any?, String>, NavigationBarView.OnItemSelectedListener, Function<Any?, Any?, IOException>, FragmentResultListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val navController = this.target as NavController
        // The item is looked up among the siblings of the current destination, that is in its
        // parent graph. Both !! throw NullPointerException when nothing is current or the current
        // destination has no parent.
        val currentBackStackEntry = navController.currentDestination!!
        val destination = currentBackStackEntry.parent!!
        val itemId = item.itemId
        // action is null when the item id is not in that graph. A null action is not an
        // ActivityNavigator.Destination, so it gets the animator resources.
        val action = destination.findNode(itemId)
        var selected = false
        val enterAnim: Int
        val exitAnim: Int
        val popEnterAnim: Int
        val popExitAnim: Int
        // Activity destinations take anim resources, all others animator resources
        if (action is ActivityNavigator.Destination) {
            enterAnim = androidx.navigation.ui.R.anim.nav_default_enter_anim
            exitAnim = androidx.navigation.ui.R.anim.nav_default_exit_anim
            popEnterAnim = androidx.navigation.ui.R.anim.nav_default_pop_enter_anim
            popExitAnim = androidx.navigation.ui.R.anim.nav_default_pop_exit_anim
        } else {
            enterAnim = androidx.navigation.ui.R.animator.nav_default_enter_anim
            exitAnim = androidx.navigation.ui.R.animator.nav_default_exit_anim
            popEnterAnim = androidx.navigation.ui.R.animator.nav_default_pop_enter_anim
            popExitAnim = androidx.navigation.ui.R.animator.nav_default_pop_exit_anim
        }

        var intValue = -1
        // When neither of the 0x30000 bits of the item order is set, the options pop up to the
        // graph's start destination. Otherwise they carry -1. (Navigation 2.3.5 saves no state.)
        if ((item.order and 0x30000) == 0) {
            var start: NavDestination = navController.graph
            // Descends through nested start destinations until it reaches a non-graph node, e.g.
            // root graph, then its start graph, then that graph's start fragment. popUpTo then
            // targets that leaf's id and keeps it on the stack, since inclusive is false.
            while (start is NavGraph) start = start.findNode(start.startDestination)!!
            intValue = start.id
        }
        // Single-top stops a second copy of the item's destination from stacking when it is
        // already on top. With intValue still -1, no pop-up destination is set, so nothing is
        // popped.
        val that = NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(intValue, false)
            .setEnterAnim(enterAnim).setExitAnim(exitAnim).setPopEnterAnim(popEnterAnim).setPopExitAnim(popExitAnim).build()
        try {
            // navigate throws IllegalArgumentException when the controller cannot resolve the id.
            // The catch leaves selected false, and the bar then keeps its previous selection.
            navController.navigate(item.itemId, null, that)
            val current = navController.currentDestination
            // Selection counts only if navigation actually landed on the item's destination (or a
            // graph holding it), not just because navigate returned.
            if (current != null && generateSequence(current) { it.parent }.any { it.id == item.itemId }) {
                selected = true
            }
        } catch (_: IllegalArgumentException) {
            Objects.toString(navController.currentDestination)
        }
        return selected
    }

    /**
     * kind picks the result type. Kind 4 gets a Boolean for one permission, kind 10 a map of
     * permission results, and any other kind an ActivityResult.
     */
    override fun onActivityResult(obj: Any?) {
        val target = this.target
        when (kind) {
            4 -> {
                val granted = obj as Boolean
                val handler = target as FragmentWebChromeClient
                if (granted) {
                    val request = handler.pendingRequest
                    if (request != null) {
                        // Grants every resource the page asked for, as listed on the pending
                        // request itself.
                        request.grant(request.resources)
                    }
                } else {
                    val request = handler.pendingRequest
                    if (request != null) {
                        request.deny()
                    }
                }
                // Cleared whether the request was granted, denied or already absent, so a later
                // result cannot answer the same request a second time.
                handler.pendingRequest = null
            }

            10 -> {
                // A missing key or any value other than true yields agree(false), so a denied or
                // absent fine-location entry counts as refusal.
                val result = obj as Map<*, *>
                (target as AgreementFragment).agree(result["android.permission.ACCESS_FINE_LOCATION"] == true)
            }

            else -> {
                val result = obj as ActivityResult
                val makerSelectActivity = target as MakerSelectActivity
                // Only result code 901 is passed on: the activity returns it with the same data
                // Intent and closes. Any other code leaves the activity open and drops the result.
                if (result.resultCode == 901) {
                    makerSelectActivity.setResult(901, result.data)
                    makerSelectActivity.finish()
                }
            }
        }
    }

    /**
     * Runs as a SynchronizationGuard critical section. Kinds 5 and 6 expect an SQLiteEventStore,
     * kind 7 an Uploader and every other kind a WorkInitializer. Kinds 7 and up return null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun execute(): Any? {
        val target = this.target
        when (kind) {
            // datatransport's event store and uploader keep their databases, clocks and settings
            // private: their public members run these steps.
            5 -> {
                // The dropped-event counts are read in one transaction into the client metrics.
                return (target as SQLiteEventStore).loadClientMetrics()
            }

            6 -> {
                // Events older than the cleanup age are purged; the count of deleted rows is
                // returned.
                return (target as SQLiteEventStore).cleanUp()
            }

            7 -> {
                // The uploader's metrics store is private, so it is read by field name. If the
                // field has another name, NoSuchFieldException is thrown inside the critical
                // section.
                val uploader = target as Uploader
                (Uploader::class.java.getDeclaredField("clientHealthMetricsStore").apply { isAccessible = true }
                    .get(uploader) as ClientHealthMetricsStore).resetClientMetrics()
                return null
            }

            else -> {
                // Every event context in the store is handed back to the scheduler.
                (target as WorkInitializer).ensureContextsScheduled()
                return null
            }
        }
    }

    /**
     * Firebase component factory that ignores the container and returns the prebuilt target, so
     * each call yields that same instance.
     */
    override fun create(container: ComponentContainer): Any? {
        return this.target
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = this.target as Context
        val callback = configuration.callback ?: throw IllegalArgumentException("Must set a callback to create the configuration.")
        val name = configuration.name
        // A null or empty name is rejected before any helper exists, since the rebuilt
        // configuration stores the database outside the backed-up directory.
        if (name == null || name.isEmpty()) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        // Only the caller's name and callback are kept. The context comes from target, and
        // useNoBackupDirectory and allowDataLossOnRecovery are both forced to true.
        return FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration(context, name, callback, true, true))
    }

    // datatransport's CCT request and response types are package-private: the request's fields are
    // read by name, and the response is made with its own constructor.
    @Throws(IOException::class)
    override fun apply(request: Any?): Any? {
        val httpRequest = request!!
        val cctTransportBackend = target!!
        // request is the backend's HTTP request, holding url, apiKey and requestBody. target is
        // the backend, whose readTimeout and dataEncoder fields set up the connection.
        val url = httpRequest.field("url") as URL
        val str = "TRuntime.CctTransportBackend"
        if (Log.isLoggable(str, 4)) {
            LogInstrumentation.i(str, String.format("Making request to: %s", url))
        }
        val connection = URLConnectionInstrumentation.openConnection(url.openConnection()) as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = cctTransportBackend.field("readTimeout") as Int
        connection.setDoOutput(true)
        // Redirects are not followed here. Instead, 301, 302 and 307 are returned with the
        // Location header as the redirect URL.
        connection.setInstanceFollowRedirects(false)
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        (httpRequest.field("apiKey") as String?)?.let {
            connection.setRequestProperty("X-Goog-Api-Key", it)
        }
        try {
            // The body is gzip-compressed as it is encoded, and closing the GZIP stream writes its
            // trailer before the output stream closes. ConnectException and UnknownHostException
            // are IOExceptions, so their catches must come before the IOException catch. Otherwise
            // they would be reported as 400 instead of 500. Every failure response has no redirect
            // and a wait of 0.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipStream ->
                    val transportContext = cctTransportBackend.field("dataEncoder") as DataEncoder
                    val body = httpRequest.field("requestBody")
                    val writer = BufferedWriter(OutputStreamWriter(gzipStream))
                    transportContext.encode(body!!, writer)
                    writer.flush()
                }
            }
        } catch (e: ConnectException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return httpResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return httpResponse(500, null, 0L)
        } catch (e: EncodingException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return httpResponse(400, null, 0L)
        } catch (e: IOException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return httpResponse(400, null, 0L)
        }
        val responseCode = connection.responseCode
        val statusTag = "TRuntime.CctTransportBackend"
        if (Log.isLoggable(statusTag, 4)) {
            LogInstrumentation.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        if (responseCode == 302) {
            return httpResponse(responseCode, URL(connection.getHeaderField("Location")), 0L)
        }
        if (responseCode == 301 || responseCode == 307) {
            return httpResponse(responseCode, URL(connection.getHeaderField("Location")), 0L)
        }
        // Any other non-200 code, e.g. 404 or 503, returns that code with no redirect and a wait
        // of 0, and the body is not read.
        if (responseCode != 200) {
            return httpResponse(responseCode, null, 0L)
        }
        val inputStream = connection.inputStream
        inputStream.use {
            // The stream is wrapped in GZIPInputStream only when Content-Encoding is exactly gzip.
            // Otherwise the JSON is parsed as received.
            val responseStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            responseStream.use {
                // The response's next-request wait in milliseconds becomes the third response
                // value. A 200 whose body LogResponse cannot parse throws IOException out of
                // apply.
                val responseValue = LogResponse.fromJson(BufferedReader(InputStreamReader(responseStream))).nextRequestWaitMillis
                return httpResponse(responseCode, null, responseValue)
            }
        }
    }

    /**
     * Turns a messaging Bundle into a token. registration_id wins; without it, the unregistered
     * value is returned in its place. With neither, RST becomes INSTANCE_ID_RESET, another error
     * string becomes the message as is, and no error at all becomes SERVICE_NOT_AVAILABLE. A task
     * that failed with IOException has it rethrown by getResult.
     */
    @Throws(IOException::class)
    override fun then(task: Task<Any?>): String {
        val bundle = task.getResult(IOException::class.java) as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        var registrationId = bundle.getString("registration_id")

        if (registrationId == null) {
            registrationId = bundle.getString("unregistered")

            if (registrationId == null) {
                val error = bundle.getString("error")
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                } else if (error != null) {
                    throw IOException(error)
                } else {
                    LogInstrumentation.w("FirebaseMessaging", "Unexpected response: " + bundle, Throwable())
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
            }
            return registrationId
        }
        return registrationId
    }

    /**
     * Kind 1 hands a token to Popinfo, 18 completes a wakeful Intent, 19 completes a bind task and
     * 20 cancels a scheduled future. Any other kind gives the token to Braze. Kinds 18 to 20 act
     * whatever the task's outcome; kind 1 and the default act only on success.
     */
    override fun onComplete(task: Task<Any?>) {
        val target = this.target
        when (kind) {
            1 -> {
                val context = target as MainApplication
                // The token reaches Popinfo only when the task succeeded and the result is non-null.
                if (task.isSuccessful) {
                    val token = task.result as String?
                    if (token != null) {
                        Popinfo.setToken(context.applicationContext, token)
                    }
                }
            }

            // Firebase Messaging's wakeful intent is completed (WakeLockHolder is package-private)
            18 -> Class.forName("com.google.firebase.messaging.WakeLockHolder").getDeclaredMethod("completeWakefulIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(null, target as Intent)

            // The service bind request's source is completed
            19 -> (target!!.field("taskCompletionSource") as TaskCompletionSource<Any?>).trySetResult(null)

            // cancel(false) lets a run already in progress finish and stops only one still
            // pending.
            20 -> (target as ScheduledFuture<*>).cancel(false)

            // Braze's push-token step of another build: the served Braze takes the token
            else -> if (task.isSuccessful) com.braze.Braze.getInstance((target as Context)).registeredPushToken = task.result as String?
        }
    }

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        val dialog = this.target as EvveFenDialog
        val string = bundle.getString("scode")
        LogInstrumentation.d("EvveFenDialog", "Received scode: $string")
        if (string != null) {
            // The commit page that opened the dialog set commitHost: it registers the station code
            // in its page (RegistStation).
            val listener = dialog.commitHost
            if (listener != null) {
                LogInstrumentation.d("ParentFragment", "Received sCode: ".plus(string))
                listener.invoke(string)
            }
        }
        // Dismissed whether or not an scode arrived or a commitHost was set, so every fragment
        // result closes the dialog.
        dialog.dismiss()
    }

    override fun onCardUpdate() {
        // The feed card view refreshes itself in its own (private) card listener
        val view = this.target as BaseFeedCardView<*>
        // The private method is looked up by its exact name. If the card view class has no such
        // method, NoSuchMethodException is thrown from the card listener.
        BaseFeedCardView::class.java.getDeclaredMethod("lambda\$setCard\$1").apply { isAccessible = true }.invoke(view)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(it: Any?) {
        // Kind 2 routes the value to a result handler. Every other kind treats target as a function
        // taking the BrazeUser.
        if (kind == 2) {
            (this.target as Function1<Any?, *>).invoke(it)
        } else {
            (this.target as Function1<BrazeUser?, Unit>).invoke(it as BrazeUser?)
        }
    }

    // A CCT response (code, redirect URL, next request wait), made with its package-private constructor
    private fun httpResponse(code: Int, redirect: URL?, nextRequestMillis: Long): Any =
        Class.forName("com.google.android.datatransport.cct.CctTransportBackend\$HttpResponse")
            .getDeclaredConstructor(Int::class.java, URL::class.java, Long::class.java)
            .apply { isAccessible = true }.newInstance(code, redirect, nextRequestMillis)
}

// A served library's non-public field, read by name
private fun Any.field(name: String): Any? =
    javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
