/*
 * Carries a job selector and two untyped inputs as one Runnable, so any of these jobs can be
 * handed to anything that runs a Runnable. run() switches on taskId, casts target and argument to
 * the types that branch expects, and does the work on the calling thread. The jobs cover an HTTP
 * API call with a result callback, a screen-view event sent to several analytics SDKs, completion
 * of Tasks and WorkManager futures, Firebase and Braze callbacks, and view updates in three
 * activities. Several branches reach library members that are not public, through the field helper
 * at the bottom or through getDeclaredMethod, so they depend on those exact member names. No state
 * is kept between runs.
 */
package app.dispatch2

import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.os.StrictMode
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.work.ListenableWorker
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.SerialExecutorImpl
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.appsflyer.AppsFlyerLib
import com.braze.Braze
import com.braze.ui.inappmessage.DefaultInAppMessageViewWrapper
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.messaging.FirebaseMessaging
import com.newrelic.agent.android.NewRelic
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import jp.co.lantera.ui.view.notification.detail.NotificationDetailActivity
import jp.co.lantera.ui.view.notification.detail.NotificationDetailBrazeActivity
import jp.co.lantera.ui.view.qr.QrReadActivity
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoUiUtils
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem
import app.api.ApiConfig
import app.api.HttpMethod
import app.core.DataHolder
import app.ui.binding.NotificationDetailBinding as NotificationDetailBrazeBinding
import app.util.AppUtils
import app.engagement.EventTracker
import app.exception.ApiException
import app.notification2.NotificationData
import app.tracking.EventLogListener
import app.work.TokenTimeoutTracker
import jp.co.lantera.API.APIAccessException
import jp.co.lantera.R
import java.util.concurrent.ThreadFactory

/**
 * Runs one of several small tasks; [taskId] selects the task, [target] and [argument] are its inputs.
 */
class DispatchRunnable(val target: Any?, val taskId: Int, val argument: Any?) : Runnable {

  /**
   * Builds the API-call job: taskId 1, with the config as target and the completion as argument,
   * which branch 1 casts back to these types.
   */
  constructor(config: ApiConfig, completion: (Result<Any?>) -> Unit) : this(config, 1, completion)

  /**
   * The casts to a function type and to generic futures and lists cannot be checked at runtime,
   * only their raw classes.
   */
  @Suppress("UNCHECKED_CAST")
  override fun run() {
    // Each branch casts its inputs before any try, so a target or argument of the wrong type for
    // the chosen taskId throws ClassCastException out of run().
    when (taskId) {
      0 -> {
        (target as ResourcesCompat.FontCallback).onFontRetrieved(argument as Typeface)
      }
      1 -> {
        val apiCallType = target as ApiConfig
        val callback = argument as (Result<Any?>) -> Unit
        var result: Any? = null
        var error: Exception? = null
        try {
          // The connection is opened through New Relic's wrapper so the request is measured; a URL
          // whose connection is not an HttpURLConnection fails this cast, and the catch below
          // turns that into a failure result.
          val openConnection = URLConnectionInstrumentation.openConnection(URL(apiCallType.url).openConnection()) as HttpURLConnection
          openConnection.requestMethod = apiCallType.httpMethod.value
          for ((key, value) in AppUtils.requestHeaders(apiCallType)) {
            openConnection.addRequestProperty(key, value)
          }
          openConnection.doInput = true
          // doOutput must be set before connect(); only non-GET methods allow a request body.
          openConnection.doOutput = apiCallType.httpMethod != HttpMethod.GET
          // The 30-second limits apply to connecting and to each read separately, so a slow
          // response can take longer than 30 seconds in total.
          openConnection.connectTimeout = 30000
          openConnection.readTimeout = 30000
          // Connect, write the body, then read the response; the finally disconnects even when one
          // of these throws, and that exception then reaches the catch below.
          val builder = try {
            openConnection.connect()
            AppUtils.writeRequestBody(apiCallType, openConnection)
            AppUtils.readResponse(openConnection)
          } finally {
            openConnection.disconnect()
          }
          result = apiCallType.parseResponse(builder.toString())
        } catch (exception: Exception) {
          // Any exception, including a parse failure, is wrapped in ApiException, so the callback
          // always receives that one type for a caught error.
          exception.printStackTrace()
          val apiException = ApiException(exception)
          error = apiException
          LogInstrumentation.e("APIAccess", apiException.toString())
          error.printStackTrace()
          LogInstrumentation.e("APIAccess", Unit.toString())
          result = null
        }
        // A null result means either the catch ran or parseResponse returned null; in the second
        // case no error was stored, so APIAccessException is passed instead.
        if (result != null) {
          callback(Result.success(result))
        } else {
          callback(Result.failure(error ?: APIAccessException("")))
        }
      }
      // Runs the callable on this thread and completes the caller's TaskCompletionSource with its
      // value or its Exception; throwables that are not an Exception propagate out of run().
      20 -> {
        val callable = target as Callable<*>
        val task = argument as TaskCompletionSource<Any?>
        try {
          task.setResult(callable.call())
        } catch (exception2: Exception) {
          task.setException(exception2)
        }
      }
      19 -> {
        // Firebase's thread factory keeps its priority and policy private: they are read by name
        val policy = target as ThreadFactory
        // The priority and the policy are applied to the thread running this job, before the
        // wrapped runnable, so they take effect for that runnable's work.
        Process.setThreadPriority(policy.field("priority") as Int)
        // With no stored policy, the thread keeps its current StrictMode policy.
        val threadPolicy = policy.field("policy") as StrictMode.ThreadPolicy?
        if (threadPolicy != null) {
          StrictMode.setThreadPolicy(threadPolicy)
        }
        (argument as Runnable).run()
      }
      18 -> {
        // Firebase's lazy set (package-private): its provider set and resolved set are read by name
        val lazySet = target as Provider<*>
        val provider = argument as Provider<*>
        // Holding the set's lock makes the check of actualSet and the add one step for every other
        // holder of that lock.
        synchronized(lazySet) {
          val values = lazySet.field("actualSet") as MutableSet<Any?>?
          if (values == null) {
            (lazySet.field("providers") as MutableSet<Any?>).add(provider)
          } else {
            // Once the set is resolved, the provider's value is fetched at once, under the lock,
            // and added; before that, the provider is queued in providers.
            values.add(provider.get())
          }
        }
      }
      17 -> {
        // Firebase's optional provider (package-private): set(provider) is its own form of this step
        val deferredProvider = target as Deferred<*>
        // setAccessible is needed because set is not public.
        val provider = argument as Provider<*>
        // Once delegate holds a provider, any later call fails inside set before the lock is taken.
        deferredProvider.javaClass.getDeclaredMethod("set", Provider::class.java)
          .apply { isAccessible = true }.invoke(deferredProvider, provider)
      }
      16 -> {
        val runnable = argument as Runnable
        // scheduleNext runs in the finally so the executor's queue moves on even if this runnable
        // throws; without it, later queued tasks would not start.
        val executor = target as SerialExecutorImpl
        try {
          runnable.run()
        } finally {
          executor.javaClass.getDeclaredMethod("scheduleNext").apply { isAccessible = true }.invoke(executor)
        }
      }
      // A null view skips the call; a null bitmap clears the view's image.
      15 -> {
        // Braze's image loader puts the loaded bitmap on its view
        (argument as ImageView?)?.setImageBitmap(target as Bitmap?)
      }
      14 -> {
        val worker = target as ConstraintTrackingWorker
        val future = argument as com.google.common.util.concurrent.ListenableFuture<ListenableWorker.Result>
        // The worker's own result future receives the outcome here, either a retry or the inner
        // worker's future.
        val result = worker.field("future") as SettableFuture<ListenableWorker.Result>
        // The check on areConstraintsUnmet and the resulting set share the worker's lock, so the
        // two cannot interleave with other holders of that lock.
        synchronized(worker.field("lock")!!) {
          // If constraints became unmet while the delegate ran, the outcome is retry whatever the
          // inner future holds; otherwise setFuture makes the result follow the inner future,
          // including its cancellation.
          if (worker.field("areConstraintsUnmet") as Boolean) {
            result.set(ListenableWorker.Result.retry())
          } else {
            result.setFuture(future)
          }
        }
      }
      13 -> {
        val callBack = argument as TaskCompletionSource<String>
        // Without an executor, the completion listener runs on the main thread, so the caller's
        // source is completed there.
        val service = target as FirebaseMessaging
        // The token request's outcome goes to the caller's source
        service.token.addOnCompleteListener { task ->
          val ex = task.exception
          // task.result is read only when the task carries no exception.
          if (ex == null) callBack.setResult(task.result) else callBack.setException(ex)
        }
      }
      12 -> {
        // The wrapper adds its message view once the parent has laid out
        val wrapper = target as DefaultInAppMessageViewWrapper
        // The wrapper's own message, view and lifecycle listener are passed back to its add
        // method, with argument as the parent view group.
        wrapper.addInAppMessageViewToViewGroup(argument as ViewGroup, wrapper.inAppMessage, wrapper.inAppMessageView, wrapper.inAppMessageViewLifecycleListener)
      }
      11 -> {
        val fut = target as WorkForegroundRunnable
        val future = argument as SettableFuture<androidx.work.ForegroundInfo>
        // If the run has already been cancelled, the foreground-info future is cancelled instead
        // of chained.
        if (fut.future.isCancelled) {
          future.cancel(true)
        } else {
          // mWorker is read by name; the worker's foreground-info future becomes the source of the
          // result future.
          future.setFuture((fut.field("mWorker") as ListenableWorker).getForegroundInfoAsync())
        }
      }
      10 -> {
        val listeners = target as List<ConstraintListener<Any?>>
        val tracker = argument as ConstraintTracker<Any?>
        // Listeners are notified in list order, and currentState is read again for each listener,
        // without the tracker's lock.
        for (listener in listeners) {
          listener.onConstraintChanged(tracker.field("currentState"))
        }
      }
      9 -> {
        val context = target as QrReadActivity
        val progressArray = context.progressArray
        // argument selects which progress image receives the check drawable.
        progressArray[argument as Int].setImageResource(R.drawable.ic_qr_check_01)
      }
      8 -> {
        val context = target as NotificationDetailBrazeActivity
        val binding: NotificationDetailBrazeBinding = context.binding
        val imageView = binding.topImage
        val bitmap = argument as Bitmap?
        imageView.setImageBitmap(bitmap)
        // Height is scaled from the laid-out view width with the bitmap's aspect ratio, e.g. a
        // 600-high, 400-wide bitmap in a 1080-wide view gives ratio 1.5 and height 1620; before
        // layout the width is 0, so both sizes become 0.
        val ratio = bitmap!!.height.toDouble() / bitmap.width
        val layoutParams = imageView.layoutParams
        layoutParams.width = imageView.width
        layoutParams.height = (imageView.width * ratio).toInt()
        imageView.layoutParams = layoutParams
      }
      7 -> {
        val context = target as NotificationDetailActivity
        val url = argument as String?
        val notification: NotificationData = context.notification
        val type = notification.type
        // The match is case-sensitive. A matching type opens a deep link built from the
        // notification's query; otherwise the URL is opened through Popinfo. Both paths finish the
        // activity.
        if (type != null && type.contains("shaken", false)) {
          val notification2 = context.notification
          val uri = Uri.parse("sampleapp://shaken_open?" + notification2.query)
          val intent = Intent("android.intent.action.VIEW", uri)
          context.startActivity(intent)
          context.finish()
        } else {
          PopinfoUiUtils.openUrl(context, url, context.messageId)
          context.finish()
        }
      }
      6 -> {
        // Stops the work tied to the token with reason code 3 through the tracker's launcher,
        // which must be a DataHolder or the cast throws.
        val tracker = target as TokenTimeoutTracker
        val token = argument as StartStopToken
        (tracker.launcher as DataHolder).stopWork(token, 3)
      }
      5 -> {
        // cancel(true) allows the inner future's running work to be interrupted.
        val future2 = argument as com.google.common.util.concurrent.ListenableFuture<*>
        // The worker's result future (package-private) was cancelled: its inner future is cancelled too
        if (((target as WorkerWrapper).field("mWorkerResultFuture") as SettableFuture<*>).isCancelled) {
          future2.cancel(true)
        }
      }
      4 -> {
        val parent = target as Processor
        // false is the needsReschedule flag, so the run is reported as not needing to be
        // rescheduled.
        val id2 = argument as WorkGenerationalId
        // The processor notifies its listeners under its own lock.
        (parent as ExecutionListener).onExecuted(id2, false)
      }
      // false tells JobScheduler that the job does not need to be rescheduled.
      3 -> {
        (target as JobInfoSchedulerService).jobFinished(argument as JobParameters?, false)
      }
      // Sends one screen-view event to Firebase, Popinfo, AppsFlyer, New Relic and, for some
      // names, Braze, in that order; the location is fetched only for names that isShakenResult
      // accepts.
      2 -> {
        val eventName = target as String
        val screenClass = argument as String?
        val args = Bundle()
        args.putString("screen_name", eventName)
        args.putString("screen_class", screenClass)
        var location: Location? = null
        if (EventTracker.isShakenResult(eventName)) {
          location = PopinfoUtils.getLatestLocation(AppUtils.application().applicationContext)
          // Without a location, lat and lng are sent as empty strings instead of doubles, so each
          // key's type differs between the two cases.
          if (location == null) {
            args.putString("lat", "")
            args.putString("lng", "")
          } else {
            args.putDouble("lat", location.latitude)
            args.putDouble("lng", location.longitude)
          }
        }
        FirebaseAnalytics.getInstance(AppUtils.application().applicationContext).logEvent("screen_view", args)
        // Other events send no extra items to Popinfo.
        var eventInfo: List<PopinfoEventItem>? = null
        if (EventTracker.isShakenResult(eventName)) {
          if (location == null) {
            eventInfo = listOf(PopinfoEventItem("lat", ""), PopinfoEventItem("lng", ""))
          } else {
            eventInfo = listOf(PopinfoEventItem("lat", location.latitude.toString()), PopinfoEventItem("lng", location.longitude.toString()))
          }
        }
        Popinfo.trackEvent(AppUtils.application().applicationContext, eventName, eventInfo)
        // AppsFlyer gets lowercased values, e.g. HOME_CMS becomes home_cms, and a missing screen
        // class becomes none.
        val lowerCaseClass = screenClass?.lowercase() ?: "none"
        val eventValue: Map<String, Any>
        if (EventTracker.isShakenResult(eventName)) {
          eventValue = mapOf("screen_class" to lowerCaseClass, "lat" to (location?.latitude ?: ""), "lng" to (location?.longitude ?: ""))
        } else {
          eventValue = mapOf("screen_class" to lowerCaseClass)
        }
        AppsFlyerLib.getInstance().logEvent(AppUtils.application().applicationContext, eventName.lowercase(), eventValue, EventLogListener(3))
        val eventNames = "SYOKAI_KANRYOMYPAGECAR_MENU CARCARE HOME_CARD HOME_DOWNLOAD HOME_CMS HOME_BCLECARD HOME_FUEL_COUPON_FIRSTHOME_FUEL_COUPON_QRCOMPLETEHOME_QRKESSAI_COMPLETEHOME_QRKESSAI_3DS_ENTRY_ENDHOME_QRKESSAI_3DS_HANDOVER_ENDRIYOUKIYAKU SHAKEN_KAKUNIN SHAKEN_KIBOUBI_SENTAKU SHAKEN_MITSUMORI SHAKEN_MITSUMORI_KEKKA SHAKEN_YOYAKU_KANRYOUSHAKEN_Kessai_KanryouSHAKEN_THANKSDeepLinkTHECARD_COMPLETE"
        // A case-sensitive substring test on the text above: a name counts when it occurs anywhere
        // in that text, as a whole listed word or as part of one. The EventTracker set is the
        // other way in.
        if (eventNames.contains(eventName, false) || EventTracker.trackedEvents.contains(eventName)) {
          Braze.getInstance(AppUtils.application().applicationContext).logCustomEvent(eventName)
          // The last known location is refreshed only for events that were logged to Braze.
          EventTracker.updateLastKnownLocation()
        }
        val eventInfo2: Map<String, Any>
        if (EventTracker.isShakenResult(eventName)) {
          eventInfo2 = mapOf("screen_name" to eventName, "lat" to (location?.latitude ?: ""), "lng" to (location?.longitude ?: ""))
        } else {
          eventInfo2 = mapOf("screen_name" to eventName)
        }
        // New Relic records every screen view under the same event type, with the screen name as
        // an attribute.
        NewRelic.recordCustomEvent("SendScreen", eventInfo2)
      }
      else -> {
        // Every taskId without its own branch ends here.
        // Braze banners (a later Braze than the served 30) show their HTML in a web view
        (target as android.webkit.WebView).loadDataWithBaseURL(null, argument as String? ?: "", "text/html", "UTF-8", null)
      }
    }
  }
}

// A served library's non-public field, read by name (the libraries keep these members private)
private fun Any.field(name: String): Any? =
  javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
