package app.callback

import activityresult.ResultCallback
import activityresult.ResultPayload
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.lifecycle.a0_2
import androidx.lifecycle.i0_2
import bo.app.w6
import cctmodel.LogResponseParser
import com.braze.BrazeUser
import com.braze.events.IValueCallback
import com.braze.models.cards.ICardListener
import com.braze.ui.UserJavascriptInterfaceBase
import com.braze.ui.feed.view.BaseFeedCardView
import com.google.android.gms.internal.measurement.U1_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.J_2
import com.google.firebase.messaging.L
import com.google.firebase.messaging.z_2
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import components.InstanceFactory
import components.RegistrationContinuation
import coroutines.JobLauncher
import dialog.EvveFenDialog
import encodingerrors.EncodeException
import handlers.ResultHandler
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
import jp.co.lantera.ui.view.home.service.CommitPageFragment
import jp.co.lantera.ui.view.qr.MakerSelectActivity
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSegmentV2
import jp.quavalor.popinfo.sdk.data.PopinfoSegmentModel
import jp.quavalor.popinfo.sdk.view.PopinfoSegmentView
import jsonencoding.EncoderSettings
import jsonencoding.JsonStreamEncoder
import metrics.HealthMetrics
import navgraph.ActivityDestination
import navgraph.NavigationController
import navgraph.NavigationOptions
import navigation.ItemSelectedListener
import navres.DestinationNames
import navutil.StartDestinationFinder
import persistence.EventStore
import persistence.PurgeOldEventsFunction
import retry.RequestFunction
import scheduling.MetricsUploadTask
import scheduling.PendingEventRescheduler
import servicejobs.CommitScodeJob
import sqliteframework.FrameworkOpenHelper
import app.db.OpenHelper
import sqlitehelper.OpenHelperConfiguration
import sqlitehelper.OpenHelperFactory
import storecallbacks.CursorHandler
import storefunctions.StoreQuery
import support.SupportUtils
import synchronization.GuardedTask
import transport.HttpRequest
import transport.UploadBackend
import transportmodel.EventContext

/**
 * One class serves many callback interfaces. Methods that branch on kind cast target to the type
 * that branch expects, so a mismatched kind and target pair fails with ClassCastException.
 */
class CallbackDispatcher(@JvmField val kind: Int, @JvmField val target: Any?) : ICardListener, OnCompleteListener<Any?>, InstanceFactory, ResultCallback, GuardedTask, OpenHelperFactory, IValueCallback<Any?>, RegistrationContinuation, PopinfoSegmentView.OnValueClickListener, ItemSelectedListener, RequestFunction {

    override fun selectNavItem(item: MenuItem): Boolean {
        val navController = this.target as NavigationController
        val currentBackStackEntry = navController.currentDestination()!!
        // Both lookups use !!, so a missing current destination or a destination without a parent
        // throws NullPointerException instead of returning false.
        val destination = currentBackStackEntry.parent!!
        val itemId = item.itemId
        val action = destination.findDestination(itemId, destination, false)
        var selected = false
        val enterAnim: Int
        val exitAnim: Int
        val popEnterAnim: Int
        val popExitAnim: Int
        // Activity destinations take anim resources, all others animator resources
        if (action is ActivityDestination) {
            enterAnim = 2130772012
            exitAnim = 2130772013
            popEnterAnim = 2130772014
            popExitAnim = 2130772015
        } else {
            enterAnim = 2130837538
            exitAnim = 2130837539
            popEnterAnim = 2130837540
            popExitAnim = 2130837541
        }

        var intValue = -1
        var saveState = false
        // When neither of the 0x30000 bits of the item order is set, the options carry the graph's
        // start destination id and saveState true. Otherwise they carry -1 and false.
        if ((item.order and 0x30000) == 0) {
            intValue = StartDestinationFinder.find(navController.graph()).id
            saveState = true
        }
        val that = NavigationOptions(true, true, intValue, false, saveState, enterAnim, exitAnim, popEnterAnim, popExitAnim)
        // Navigating to an id the graph does not know throws IllegalArgumentException. That is
        // caught, and the method returns false.
        try {
            navController.navigate(item.itemId, null, that)
            val current = navController.currentDestination()
            // Selection counts only if navigation actually landed on the item's destination, not
            // just because navigate returned.
            if (current != null && SupportUtils.matchesDestination(current, item.itemId)) {
                selected = true
            }
        } catch (_: IllegalArgumentException) {
            DestinationNames.displayName(navController.context, item.itemId)
            Objects.toString(navController.currentDestination())
        }
        return selected
    }

    override fun handleResult(obj: Any?) {
        val target = this.target
        when (kind) {
            4 -> {
                val granted = obj as Boolean
                val handler = target as WebPermissionHandler
                if (granted) {
                    val request = handler.pendingRequest
                    if (request != null) {
                        request.grant(request.resources)
                    }
                } else {
                    val request = handler.pendingRequest
                    if (request != null) {
                        request.deny()
                    }
                }
                // The request is cleared on both paths, so each pending permission request is
                // granted or denied at most once.
                handler.pendingRequest = null
            }

            10 -> {
                val result = obj as Map<*, *>
                (target as AgreementFragment).agree(result["android.permission.ACCESS_FINE_LOCATION"] == true)
            }

            else -> {
                val result = obj as ResultPayload
                val makerSelectActivity = target as MakerSelectActivity
                // Only result code 901 is forwarded and closes the activity. Any other code leaves
                // it open.
                if (result.resultCode == 901) {
                    makerSelectActivity.setResult(901, result.data)
                    makerSelectActivity.finish()
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun runTask(): Any? {
        val target = this.target
        when (kind) {
            5 -> {
                val eventStore = target as EventStore
                val builder = z_2()
                builder.b = null
                builder.c = ArrayList()
                builder.d = null
                builder.a = ""
                val database = eventStore.openDatabase()
                database.beginTransaction()
                try {
                    val metrics = EventStore.useCursor(
                        SQLiteInstrumentation.rawQuery(database, "SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
                        CursorHandler(eventStore, HashMap(), builder, 3)
                    ) as HealthMetrics
                    // This must run before the return, or the finally block's endTransaction rolls
                    // the read back.
                    database.setTransactionSuccessful()
                    return metrics
                } finally {
                    database.endTransaction()
                }
            }

            6 -> {
                val eventStore = target as EventStore
                // For example, with now at 1,000,000 and a cleanup age of 600,000, events older
                // than 400,000 are purged. The count of deleted rows is returned.
                val cutoff = eventStore.clock.now() - eventStore.config.eventCleanupAge
                return eventStore.runInTransaction(PurgeOldEventsFunction(eventStore, cutoff)) as Int
            }

            7 -> {
                val eventStore = (target as MetricsUploadTask).eventStore as EventStore
                val database = eventStore.openDatabase()
                database.beginTransaction()
                try {
                    // Clearing the dropped counts and stamping the upload time share one
                    // transaction, so either both apply or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.now()).execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }

            else -> {
                val rescheduler = target as PendingEventRescheduler
                // Every event context returned by the store query is handed back to the scheduler.
                for (eventContext in (rescheduler.eventStore as EventStore).runInTransaction(StoreQuery(8)) as Iterable<EventContext>) {
                    rescheduler.scheduler.schedule(eventContext, 1, false)
                }
                return null
            }
        }
    }

    override fun getTarget(container: i0_2): Any? {
        return this.target
    }

    override fun createOpenHelper(configuration: OpenHelperConfiguration): OpenHelper {
        val context = this.target as Context
        // The callback is checked first, so a configuration missing both the callback and the name
        // reports the callback error.
        val callback = configuration.callback ?: throw IllegalArgumentException("Must set a callback to create the configuration.")
        val name = configuration.name
        if (name == null || name.isEmpty()) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        OpenHelperConfiguration(context, name, callback, true, true)
        return FrameworkOpenHelper(context, name, callback, true, true)
    }

    @Throws(IOException::class)
    fun sendRequest(request: Any?): U1_2 {
        val httpRequest = request as HttpRequest
        val cctTransportBackend = target as UploadBackend
        val url = httpRequest.url
        val str = "TRuntime.CctTransportBackend"
        if (Log.isLoggable(str, 4)) {
            LogInstrumentation.i(str, String.format("Making request to: %s", url))
        }
        val connection = URLConnectionInstrumentation.openConnection(httpRequest.url.openConnection()) as HttpURLConnection
        // The connect timeout is 30 s. The read timeout comes from the backend.
        connection.connectTimeout = 30000
        connection.readTimeout = cctTransportBackend.readTimeout
        connection.setDoOutput(true)
        // Redirects are not followed here. Codes 301, 302 and 307 are returned with their Location
        // URL for the caller to handle.
        connection.setInstanceFollowRedirects(false)
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        // The API key header is sent only when the request carries one.
        httpRequest.apiKey?.let {
            connection.setRequestProperty("X-Goog-Api-Key", it)
        }
        try {
            // Closing the gzip stream writes its trailer before the output stream closes. The body
            // must be complete before responseCode is read.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipStream ->
                    val transportContext = cctTransportBackend.encoder
                    val body = httpRequest.body
                    val writer = BufferedWriter(OutputStreamWriter(gzipStream))
                    val settings = transportContext.settings as EncoderSettings
                    val jsonEncoder = JsonStreamEncoder(writer, settings.objectEncoders, settings.valueEncoders, settings.defaultEncoder, settings.skipNulls)
                    jsonEncoder.encode(body)
                    jsonEncoder.finish()
                    // The writer itself is never closed, so this flush is what moves buffered text
                    // into the gzip stream.
                    jsonEncoder.writer.flush()
                }
            }
        } catch (e: ConnectException) {
            SupportUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return U1_2(500, null, 0L)
        } catch (e: UnknownHostException) {
            SupportUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return U1_2(500, null, 0L)
        } catch (e: EncodeException) {
            SupportUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return U1_2(400, null, 0L)
        } catch (e: IOException) {
            SupportUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return U1_2(400, null, 0L)
        }
        val responseCode = connection.responseCode
        val statusTag = "TRuntime.CctTransportBackend"
        if (Log.isLoggable(statusTag, 4)) {
            LogInstrumentation.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        SupportUtils.logDebug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        SupportUtils.logDebug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        if (responseCode == 302) {
            return U1_2(responseCode, URL(connection.getHeaderField("Location")), 0L)
        }
        if (responseCode == 301 || responseCode == 307) {
            return U1_2(responseCode, URL(connection.getHeaderField("Location")), 0L)
        }
        // Any other non-200 status returns without reading a body, and its response value is 0.
        if (responseCode != 200) {
            return U1_2(responseCode, null, 0L)
        }
        val inputStream = connection.inputStream
        inputStream.use {
            // The body is decompressed only when the server declares gzip encoding.
            val responseStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            responseStream.use {
                val responseValue = LogResponseParser.parse(BufferedReader(InputStreamReader(responseStream))).responseValue
                return U1_2(responseCode, null, responseValue)
            }
        }
    }

    @Throws(IOException::class)
    override fun parseRegistrationId(task: Task<*>): String {
        // A null result bundle is reported as SERVICE_NOT_AVAILABLE.
        val bundle = task.j() as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        // The precedence is registration_id, then unregistered, then error. The error value "RST"
        // maps to INSTANCE_ID_RESET.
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
                    // A bundle with none of the three keys is logged with a stack trace and
                    // treated as SERVICE_NOT_AVAILABLE.
                    LogInstrumentation.w("FirebaseMessaging", "Unexpected response: " + bundle, Throwable())
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
            }
            return registrationId
        }
        return registrationId
    }

    override fun onComplete(task: Task<Any?>) {
        val target = this.target
        when (kind) {
            1 -> {
                val context = target as MainApplication
                // The token reaches Popinfo only when task.m() is true and the result is non-null.
                if (task.m()) {
                    val token = task.i() as String?
                    if (token != null) {
                        Popinfo.setToken(context.applicationContext, token)
                    }
                }
            }

            18 -> J_2.b(target as Intent)

            19 -> (target as L).b.d(null)

            // Passing false lets a running task finish instead of interrupting it.
            20 -> (target as ScheduledFuture<*>).cancel(false)

            else -> w6.a(target as w6, task)
        }
    }

    fun onScodeReceived(bundle: Bundle) {
        val dialog = this.target as EvveFenDialog
        val string = bundle.getString("scode")
        LogInstrumentation.d("EvveFenDialog", "Received scode: $string")
        if (string != null) {
            val listener = dialog.resultListener
            if (listener != null) {
                LogInstrumentation.d("ParentFragment", "Received sCode: ".plus(string))
                val fragment = listener.b as CommitPageFragment
                val viewLifecycleOwner = fragment.viewLifecycleOwner
                // The commit job is launched with the fragment's view lifecycle owner.
                JobLauncher.launch(a0_2.f(viewLifecycleOwner), null, CommitScodeJob(fragment, listener.c as String?, string, null), 3)
            }
        }
        // The dialog is dismissed whether or not an scode arrived.
        dialog.i(false, false)
    }

    override fun onCardUpdate() {
        BaseFeedCardView.h(this.target as BaseFeedCardView)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(it: Any?) {
        // Kind 2 routes the value to a ResultHandler. Every other kind treats target as a function
        // taking the BrazeUser.
        if (kind == 2) {
            (this.target as ResultHandler).invoke(it)
        } else {
            UserJavascriptInterfaceBase.Companion.a(this.target as Function1<BrazeUser?, Unit>, it as BrazeUser?)
        }
    }

    override fun onValueClick(segment: PopinfoSegmentModel.Segment) {
        PopinfoSegmentV2.b(this.target as PopinfoSegmentV2, segment)
    }
}
