package app.tasks

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewParent
import android.widget.ListView
import app.api.model.CarQRReaderAPIResponse
import androidx.emoji2.text.EmojiCompat
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import com.braze.events.FeedUpdatedEvent
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.ListenableFuture
import app.engagement.AppPreferences
import app.image.showAlertDialog
import app.qr.QrDialogClickListener
import app.qr.ReadMode as QrReadType
import app.qr.ScanStateHolder
import androidx.activity.result.ActivityResultLauncher
import com.braze.ui.BrazeFeedFragment
import com.braze.ui.BrazeXamarinFormsFeedFragment
import com.braze.ui.inappmessage.views.InAppMessageImmersiveBaseView
import com.newrelic.agent.android.activity.NamedActivity
import com.newrelic.agent.android.measurement.MeasurementPool
import jp.co.lantera.R
import jp.co.lantera.ui.view.qr.MakerSelectActivity
import jp.co.lantera.ui.view.qr.QrReadActivity
import jp.co.lantera.QR.QrReadEndActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref

// classId ごとに異なる処理を実行する Runnable
class DispatchRunnable(
    @JvmField val target: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val classId: Int
) : Runnable {

    /**
     * Fills the primary fields as target = scheduler, first = transport context, second = event,
     * with classId fixed at 0, so only the scheduling branch can run. The sink has no primary
     * slot, so it is kept separately.
     */
    constructor(transportRuntime: DefaultScheduler, transportJob: TransportContext, eventSink: Any?, eventPayload: EventInternal) :
        this(transportRuntime, transportJob, eventPayload, 0) {
        // Initializers run inside the primary constructor, before this body, so this assignment is
        // not overwritten by the null initializer below.
        eventCallback = eventSink
    }

    /**
     * Only the secondary constructor sets this, so objects built through the primary constructor
     * keep null. In branch 0, a null or a value that is not a TransportScheduleCallback becomes a
     * no-op callback.
     */
    private var eventCallback: Any? = null

    override fun run() {
        // Each branch casts the untyped fields to the types it expects. A classId paired with
        // fields of other types fails with ClassCastException when run is called.
        when (classId) {
            0 -> {
                val transportJob = first as TransportContext
                val eventPayload = second as EventInternal
                val transportRuntime = target as DefaultScheduler
                // datatransport's scheduler keeps its backends, store and guard private: its public
                // schedule does this step (an unregistered backend only logs a warning, and the
                // event is dropped; failures are logged and swallowed).
                transportRuntime.schedule(transportJob, eventPayload, (eventCallback as? TransportScheduleCallback) ?: TransportScheduleCallback { })
            }
            // Waits on the worker's future on this thread, then reports the outcome for the
            // runner's generational id.
            1 -> {
                val workProcessor = target as Processor
                val resultFuture = first as ListenableFuture<Boolean>
                val workRunner = second as WorkerWrapper
                // Starts as true, so an interrupted wait or a failed future is still reported as
                // true.
                var z = true
                try {
                    z = resultFuture.get() as Boolean
                } catch (e3: InterruptedException) {
                } catch (e4: ExecutionException) {
                }
                // The processor removes the runner of this id and notifies its listeners under its
                // own lock.
                workProcessor.onExecuted(workRunner.workGenerationalId, z)
            }
            // Checks a decoded vehicle certificate in order: two plate markers, then the expiry
            // date, then the first manufacturer. The first failing check shows its alert. Only
            // when all pass does the flow move on to the next screen.
            2 -> {
                val qrReadActivity = target as QrReadActivity
                val carQRReaderAPIResponse = first as CarQRReaderAPIResponse
                val booleanRef = second as Ref.BooleanRef
                // Sets indexes 0 to 4, so progressArray needs at least five entries.
                for (i in 0 until 5) {
                    qrReadActivity.progressArray[i].setImageResource(R.drawable.ic_qr_check_02)
                }
                // The return-button label depends on the stored preference and is shared by all
                // three alerts below.
                val string = if (AppPreferences.getBoolean("registCarInspectionCertificate")) "車検証情報の登録・確認へ戻る" else "車両情報入力へ戻る"
                val plateNumber = carQRReaderAPIResponse.plate_number
                // Rejects the plate if either marker is followed by a digit. The alert's message
                // states that rental-car certificates cannot be registered.
                if (QrReadActivity.hasDigitAfterMarker(plateNumber, "わ") || QrReadActivity.hasDigitAfterMarker(plateNumber, "れ")) {
                    qrReadActivity.cancelTimeout()
                    qrReadActivity.scanFinished = true
                    qrReadActivity.showAlertDialog(message = "レンタカーの車検証は登録できません。", buttonTitle = string, listener = QrDialogClickListener(qrReadActivity, 3))
                } else {
                    // Both values are compared as strings. A zero-padded year-month-day form sorts
                    // in date order, so earlier means smaller. An expiry equal to today gives 0
                    // and is accepted.
                    val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
                    if (carQRReaderAPIResponse.expiry_on.compareTo(today) < 0) {
                        qrReadActivity.cancelTimeout()
                        qrReadActivity.scanFinished = true
                        qrReadActivity.showAlertDialog(message = "車検満了日が過去の車検証は登録できません。", buttonTitle = string, listener = QrDialogClickListener(qrReadActivity, 4))
                    } else {
                        // A manufacturer id of 0 or an empty name in the first entry blocks
                        // registration. The message shown depends on the same preference as the
                        // button label.
                        if (carQRReaderAPIResponse.manufactures[0].manufacturer_id == 0 || carQRReaderAPIResponse.manufactures[0].manufacturer_name.equals("")) {
                            qrReadActivity.cancelTimeout()
                            qrReadActivity.scanFinished = true
                            qrReadActivity.showAlertDialog(
                                message = if (AppPreferences.getBoolean("registCarInspectionCertificate")) "読み込んだ車検証からメーカー名が取得できないため登録を行えませんでした。" else "お客様のお車は車検証情報を直接入力する必要があります。お手数をお掛け致しますが、入力画面から手入力をお願い致します。",
                                buttonTitle = string,
                                listener = QrDialogClickListener(qrReadActivity, 5)
                            )
                        } else {
                            // Only this branch sets the flag here, and the flag gates the
                            // navigation below.
                            booleanRef.element = true
                        }
                    }
                }
                if (booleanRef.element) {
                    // Two or more manufacturers open the maker selection screen. One manufacturer
                    // goes straight to the end screen.
                    val cls = if (carQRReaderAPIResponse.manufactures.size > 1) MakerSelectActivity::class.java else QrReadEndActivity::class.java
                    // Digitization flag "1" must match the read type. NORMAL with "1" is refused,
                    // and NORMAL_ELECTRIC with anything else is refused. Any other read type
                    // always passes.
                    val pair = if (qrReadActivity.readType == QrReadType.NORMAL && carQRReaderAPIResponse.digitization_flag == "1") {
                        Pair(false, "電子車検証が読み取られました。お手数おかけしますが、車検証の選択画面で普通車検証を選択して再度読み取りをお願い致します。")
                    } else if (qrReadActivity.readType == QrReadType.NORMAL_ELECTRIC && carQRReaderAPIResponse.digitization_flag != "1") {
                        Pair(false, "電子車検証以外が読み取られました。お手数おかけしますが、車検証の選択画面で電子車検証を選択して再度読み取りをお願い致します。")
                    } else {
                        Pair(true, "")
                    }
                    val areEqual = pair.first
                    if (areEqual) {
                        val intent = Intent(qrReadActivity, cls)
                        intent.putExtra("qrDataName", carQRReaderAPIResponse)
                        val activityResultLauncher: ActivityResultLauncher<Intent> = qrReadActivity.readEndActivityResultLauncher
                        activityResultLauncher.launch(intent)
                        // Runs after the launch, so the intent is dispatched before reading stops.
                        qrReadActivity.finishReading()
                    } else {
                        // Unlike the earlier alerts, this path does not call cancelTimeout.
                        qrReadActivity.scanFinished = true
                        qrReadActivity.showAlertDialog(message = pair.second, buttonTitle = "閉じる", listener = QrDialogClickListener(qrReadActivity, 1))
                    }
                }
                // Runs on every path, accepted or rejected. The !! throws if qrData is null.
                val scanStateHolder: ScanStateHolder = qrReadActivity.qrData!!
                scanStateHolder.clear()
            }
            3 -> {
                // emoji2's background font loader: its doLoad (package-private) looks the font up,
                // loads it on the executor, and on any failure fails the callback and shuts the
                // executor down.
                val fontLoader = target as EmojiCompat.MetadataRepoLoader
                val resultUtils = first as EmojiCompat.MetadataRepoLoaderCallback
                val threadPoolExecutor = second as ThreadPoolExecutor
                // getDeclaredMethod searches only the loader's own runtime class, so that class
                // must itself declare doLoad with exactly these parameter types.
                fontLoader.javaClass.getDeclaredMethod("doLoad", EmojiCompat.MetadataRepoLoaderCallback::class.java, ThreadPoolExecutor::class.java)
                    .apply { isAccessible = true }.invoke(fontLoader, resultUtils, threadPoolExecutor)
            }
            // AppsFlyer internals of another build, on the served SDK's public calls
            4 -> AppsFlyerLib.getInstance().performOnDeepLinking(second as Intent, first as Context)
            // The Throwable comes from first and the message from second.
            5 -> AFLogger.afErrorLog(second as String, first as Throwable)
            // Runs the wrapped Runnable on this thread; target and first are not used.
            6 -> (second as Runnable).run()
            // Arguments are passed as second, first, target, which is the reverse of the field
            // order.
            // The feed fragments' card update runs in their private lambdas
            7 -> BrazeFeedFragment::class.java.getDeclaredMethod("lambda\$onViewCreated\$3", ListView::class.java, FeedUpdatedEvent::class.java)
                .apply { isAccessible = true }.invoke(target as BrazeFeedFragment, second as ListView, first as FeedUpdatedEvent)
            // Same reflective call as branch 7, but on this fragment's lambda from
            // onActivityCreated, with the list view from second and the event from first.
            8 -> BrazeXamarinFormsFeedFragment::class.java.getDeclaredMethod("lambda\$onActivityCreated\$3", ListView::class.java, FeedUpdatedEvent::class.java)
                .apply { isAccessible = true }.invoke(target as BrazeXamarinFormsFeedFragment, second as ListView, first as FeedUpdatedEvent)
            // The view from target is the argument, and the in-app message view from first
            // receives the call.
            9 -> (first as InAppMessageImmersiveBaseView).setLargerCloseButtonClickArea(target as View)
            10 -> {
                val intent2 = first as Intent
                val completionSource = second as TaskCompletionSource<Any?>
                val service = target as com.google.firebase.messaging.EnhancedIntentService
                // If handleIntent throws, the exception still leaves run, but only after the
                // finally block.
                try {
                    service.handleIntent(intent2)
                } finally {
                    // Completes the task with null whether or not handling succeeded, so anything
                    // waiting on it is always released.
                    completionSource.setResult(null)
                }
            }
            else -> (second as MeasurementPool).addMeasurementConsumer(first as NamedActivity)
        }
    }
}
