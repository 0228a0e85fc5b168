package app.tasks

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewParent
import android.widget.ListView
import app.api.model.CarQRReaderAPIResponse
import app.callback.ResultUtils
import app.concurrent.CompletionSource
import app.core.WorkGenerationId
import app.emoji.EmojiCompatCore
import app.emoji.FontLoadListener
import app.emoji.FontLoader
import app.emoji.FontRequestWorker
import app.emoji.FontResult
import app.engagement.AppPreferences
import app.image.showErrorDialog
import app.qr.QrDialogClickListener
import app.qr.QrReadType
import app.qr.ScanStateHolder
import app.result.ResultLauncher
import app.transport.backend.TransportBackend
import app.transport.encoder.EventEncoder
import app.transport.event.EventPayload
import app.transport.event.TransportJob
import app.transport.scheduling.EventScheduler
import app.transport.sink.EventSink
import app.transport.store.EventDao
import app.work.future.ListenableResult
import app.work.future.ResultFuture
import app.work.runtime.WorkProcessor
import app.work.runtime.WorkRunner
import app.work.runtime.WorkSpecUtils
import com.appsflyer.internal.AFb1rSDK
import com.appsflyer.internal.AFd1iSDK
import com.appsflyer.internal.AFi1eSDK
import com.appsflyer.internal.AFj1uSDK
import com.braze.events.FeedUpdatedEvent
import com.braze.ui.BrazeFeedFragment
import com.braze.ui.BrazeXamarinFormsFeedFragment
import com.braze.ui.inappmessage.views.InAppMessageImmersiveBaseView
import com.newrelic.agent.android.activity.NamedActivity
import com.newrelic.agent.android.measurement.MeasurementEngine
import com.newrelic.agent.android.measurement.MeasurementPool
import jp.co.lantera.R
import jp.co.lantera.ui.view.qr.MakerSelectActivity
import jp.co.lantera.ui.view.qr.QrReadActivity
import jp.co.lantera.ui.view.qr.QrReadEndActivity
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
     * This constructor always uses classId 0 and stores the payload in second, which is where
     * branch 0 reads it.
     */
    constructor(transportRuntime: TransportRuntime, transportJob: TransportJob, eventSink: EventSink, eventPayload: EventPayload) :
        this(transportRuntime, transportJob, eventPayload, 0)

    override fun run() {
        // classId picks the branch, and each branch casts target, first and second to the types it
        // expects, so a mismatched combination fails with ClassCastException. Any id outside 0 to
        // 10 falls through to the else branch.
        when (classId) {
            0 -> {
                val transportJob = first as TransportJob
                val str = transportJob.backendName
                val eventPayload = second as EventPayload
                val transportRuntime = target as TransportRuntime
                val logger = TransportRuntime.logger
                try {
                    // An unregistered backend name only logs a warning, and the event is dropped
                    // without being scheduled.
                    val transportBackend: TransportBackend? = transportRuntime.backends.get(str)
                    if (transportBackend == null) {
                        val message = "Transport backend '$str' is not registered"
                        logger.warning(message)
                        // 例外は生成のみで送出しない
                        IllegalArgumentException(message)
                    } else {
                        val encoded: EventPayload = (transportBackend as EventEncoder).encode(eventPayload)
                        val scheduler: EventScheduler = transportRuntime.scheduler
                        val item = ListItemType(transportRuntime, transportJob, encoded, 0)
                        (scheduler as EventDao).runGuarded(item)
                    }
                } catch (e2: Exception) {
                    // Failures from encoding or scheduling are logged and swallowed, so this
                    // branch never throws out of run().
                    logger.warning("Error scheduling event " + e2.message)
                }
            }
            1 -> {
                val workProcessor = target as WorkProcessor
                val resultFuture: ListenableResult = first as ResultFuture
                val workRunner = second as WorkRunner
                // This stays true if get() is interrupted or fails, so listeners then receive
                // true.
                var z = true
                try {
                    z = resultFuture.get() as Boolean
                } catch (e3: InterruptedException) {
                } catch (e4: ExecutionException) {
                }
                synchronized(workProcessor.lock) {
                    val workGenerationId: WorkGenerationId = WorkSpecUtils.toGenerationId(workRunner.workSpec)
                    val str2 = workGenerationId.workSpecId
                    // The identity check removes the entry only while it still maps to this
                    // runner, so a newer runner registered under the same id is kept.
                    if (workProcessor.runnerFor(str2) === workRunner) {
                        workProcessor.remove(str2)
                    }
                    androidx.work.s_2.a()
                    // Listeners are notified while the lock is still held.
                    for (listener in workProcessor.listeners) {
                        listener.onExecuted(workGenerationId, z)
                    }
                }
            }
            2 -> {
                val qrReadActivity = target as QrReadActivity
                val carQRReaderAPIResponse = first as CarQRReaderAPIResponse
                val booleanRef = second as Ref.BooleanRef
                // This resets the first five progress indicators, so progressArray must hold at
                // least five entries.
                for (i in 0 until 5) {
                    qrReadActivity.progressArray[i].setImageResource(R.drawable.shape_oval_cedar)
                }
                val string = if (AppPreferences.getBoolean("registCarInspectionCertificate")) "車検証情報の登録・確認へ戻る" else "車両情報入力へ戻る"
                val plateNumber = carQRReaderAPIResponse.plateNumber
                // A plate with a digit after either marker is rejected as a rental car.
                if (QrReadActivity.hasDigitAfterMarker(plateNumber, "わ") || QrReadActivity.hasDigitAfterMarker(plateNumber, "れ")) {
                    qrReadActivity.cancelTimeout()
                    qrReadActivity.scanFinished = true
                    qrReadActivity.showErrorDialog(message = "レンタカーの車検証は登録できません。", buttonText = string, listener = QrDialogClickListener(qrReadActivity, 3))
                } else {
                    val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
                    // Zero-padded yyyy-MM-dd strings sort in date order, so the string comparison
                    // works as a date comparison. An expiry equal to today passes, and only
                    // earlier dates are rejected.
                    if (carQRReaderAPIResponse.expiryOn.compareTo(today) < 0) {
                        qrReadActivity.cancelTimeout()
                        qrReadActivity.scanFinished = true
                        qrReadActivity.showErrorDialog(message = "車検満了日が過去の車検証は登録できません。", buttonText = string, listener = QrDialogClickListener(qrReadActivity, 4))
                    } else {
                        // Manufacturer id 0 or an empty name counts as no maker.
                        if (carQRReaderAPIResponse.manufactures[0].manufacturerId == 0 || carQRReaderAPIResponse.manufactures[0].manufacturerName.equals("")) {
                            qrReadActivity.cancelTimeout()
                            qrReadActivity.scanFinished = true
                            qrReadActivity.showErrorDialog(
                                message = if (AppPreferences.getBoolean("registCarInspectionCertificate")) "読み込んだ車検証からメーカー名が取得できないため登録を行えませんでした。" else "お客様のお車は車検証情報を直接入力する必要があります。お手数をお掛け致しますが、入力画面から手入力をお願い致します。",
                                buttonText = string,
                                listener = QrDialogClickListener(qrReadActivity, 5)
                            )
                        } else {
                            // The flag is set only when all three checks pass. Because it is a
                            // shared Ref, the caller sees the outcome as well.
                            booleanRef.element = true
                        }
                    }
                }
                if (booleanRef.element) {
                    // With more than one manufacturer, the user chooses one on the maker selection
                    // screen.
                    val cls = if (carQRReaderAPIResponse.manufactures.size > 1) MakerSelectActivity::class.java else QrReadEndActivity::class.java
                    // The read type must agree with digitizationFlag "1". Read types other than
                    // these two are not checked.
                    val pair = if (qrReadActivity.readType == QrReadType.NORMAL && carQRReaderAPIResponse.digitizationFlag == "1") {
                        Pair(false, "電子車検証が読み取られました。お手数おかけしますが、車検証の選択画面で普通車検証を選択して再度読み取りをお願い致します。")
                    } else if (qrReadActivity.readType == QrReadType.NORMAL_ELECTRIC && carQRReaderAPIResponse.digitizationFlag != "1") {
                        Pair(false, "電子車検証以外が読み取られました。お手数おかけしますが、車検証の選択画面で電子車検証を選択して再度読み取りをお願い致します。")
                    } else {
                        Pair(true, "")
                    }
                    val areEqual = pair.first
                    if (areEqual) {
                        val intent = Intent(qrReadActivity, cls)
                        intent.putExtra("qrDataName", carQRReaderAPIResponse)
                        val activityResultLauncher: ResultLauncher = qrReadActivity.readEndActivityResultLauncher
                        activityResultLauncher.launch(intent)
                        qrReadActivity.finishReading()
                    } else {
                        qrReadActivity.scanFinished = true
                        qrReadActivity.showErrorDialog(message = pair.second, buttonText = "閉じる", listener = QrDialogClickListener(qrReadActivity, 1))
                    }
                }
                // Scan state is cleared on every path, including after an error dialog. The !!
                // throws if qrData is null.
                val scanStateHolder: ScanStateHolder = qrReadActivity.qrData!!
                scanStateHolder.clear()
            }
            3 -> {
                val fontLoader = target as FontLoader
                val resultUtils = first as ResultUtils
                val threadPoolExecutor = second as ThreadPoolExecutor
                try {
                    // A null lookup result becomes an exception, so it goes through the same
                    // failure path as other errors.
                    val fontResult: FontResult = WorkSpecUtils.fetchFontResult(fontLoader.request)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontRequestWorker = fontResult.worker as FontRequestWorker
                    val emojiCompatCore = fontRequestWorker as EmojiCompatCore
                    // The executor is set under the core's lock before load() starts.
                    synchronized(emojiCompatCore.lock) {
                        emojiCompatCore.executor = threadPoolExecutor
                    }
                    fontRequestWorker.load(FontLoadListener(resultUtils, threadPoolExecutor))
                } catch (th: Throwable) {
                    // On any failure, the result is failed and the executor is shut down so it
                    // accepts no further tasks.
                    resultUtils.fail(th)
                    threadPoolExecutor.shutdown()
                }
            }
            4 -> AFb1rSDK.f(target as AFb1rSDK, first as Context, second as Intent)
            5 -> AFd1iSDK.a(target as AFd1iSDK, first as Throwable, second as String)
            6 -> AFj1uSDK.e(target as AFj1uSDK, first as AFi1eSDK, second as Runnable)
            // Arguments are passed as second, first, target, which is the reverse of the field
            // order.
            7 -> BrazeFeedFragment.k(second as ListView, first as FeedUpdatedEvent, target as BrazeFeedFragment)
            8 -> BrazeXamarinFormsFeedFragment.e(second as ListView, first as FeedUpdatedEvent, target as BrazeXamarinFormsFeedFragment)
            9 -> InAppMessageImmersiveBaseView.b(target as View, first as InAppMessageImmersiveBaseView, second as ViewParent)
            10 -> {
                val intent2 = first as Intent
                val completionSource = second as CompletionSource
                val service = target as com.google.firebase.messaging.g_2
                try {
                    service.handleIntent(intent2)
                } finally {
                    // finally completes the source even when handleIntent throws, so anything
                    // waiting on it is released. The exception still propagates.
                    completionSource.setResult(null)
                }
            }
            else -> MeasurementEngine.a(target as MeasurementEngine, first as NamedActivity, second as MeasurementPool)
        }
    }
}
