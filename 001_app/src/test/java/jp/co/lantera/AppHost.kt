package jp.co.lantera

import android.app.Activity
import android.app.IntentService
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * テスト用: Android がするように、マニフェストのランチャーからアプリを起動し、メインルーパーと時計を進め、
 * アプリが起動したアクティビティとサービス (このアプリのもの) を作って動かす。画面の文字とスクリーンショットも取る。
 */
object AppHost {
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** マニフェストの MAIN/LAUNCHER アクティビティを起動する。 */
    fun launch(data: android.net.Uri? = null): Activity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        intent.data = data
        return start(intent)
    }

    /** 明示的なインテントのアクティビティを作り、表示まで進める。 */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // 端末では新しい画面の最初のフレームが通信の答えより先に来る: アプリの画面がないとき (コールドスタート) は、
        // 作り終えるまで代役サーバーの答えを止めておく
        val build = { Robolectric.buildActivity(type, intent).setup() }
        val controller = if (current == null) StubServer.hold(build) else build()
        controllers += controller
        return controller.get()
    }

    /** いま前面にあるアクティビティ (終了していない最後のもの)。 */
    val current: Activity?
        get() = controllers.lastOrNull { !it.get().isFinishing && !it.get().isDestroyed }?.get()

    /**
     * condition が満たされるまで、時計を進めながらメインルーパーを回し、起動されたアクティビティとサービスを処理する。
     * 通信は別スレッドで実時間に進むので、実時間でも待つ。
     */
    fun runUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            step()
            check(System.currentTimeMillis() < deadline) { "timed out; screen: ${current?.javaClass?.simpleName} ${texts()}" }
            Thread.sleep(20)
        }
    }

    /** 何もしないで millis (アプリの時計) だけ進める。 */
    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            step()
            Thread.sleep(20)
        }
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val application = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = application.nextStartedService ?: break
            runService(intent)
        }
        while (true) {
            val intent = application.nextStartedActivity ?: break
            if (intent.component?.packageName == RuntimeEnvironment.getApplication().packageName) {
                start(intent)
            } else {
                opened += intent
            }
        }
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    /** アプリが外へ出したインテント (ブラウザ、メール、ストアなど)。 */
    val opened = mutableListOf<Intent>()

    @Suppress("UNCHECKED_CAST")
    private fun runService(intent: Intent) {
        val type = Class.forName(intent.component!!.className)
        if (IntentService::class.java.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type as Class<IntentService>, intent).create().handleIntent().destroy()
        }
    }

    /** 画面に見えている文字 (TextView とボタン)。 */
    fun texts(activity: Activity? = current): List<String> {
        val found = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) found += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        activity?.window?.decorView?.let { walk(it) }
        return found
    }

    /** 画面を PNG に描く。 */
    fun screenshot(file: File, activity: Activity? = current) {
        val view = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** テストごとに新しく始める。 */
    fun reset() {
        controllers.clear()
        opened.clear()
    }

    /** 上に開いた画面が閉じたとき Android がするように、下に残った画面 (activity) を一時停止から再開する。 */
    fun resume(activity: Activity) {
        controllers.single { it.get() === activity }.pause().resume()
    }
}
