package jp.co.lantera

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import jp.co.lantera.Home.HomeFragment
import jp.co.lantera.Home.SettingFragment
import jp.co.lantera.Notification.NotificationListFragment
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.IsExistBestMyssKey
import jp.co.lantera.common.OneTimeTokenPreferenceKey
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.mainActivityPageSelectEvent
import jp.co.lantera.common.popinfoMessageID
import jp.co.lantera.common.selectPage
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.SdkHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * テスト用: 初回起動を終えた利用者 (サーバーが知る tsid、マイSS 100001) のメイン画面。ランチャーから起動し、
 * メイン画面で SDK の登録まで済ませる。タブのタップ、タブのスタック、Web ページ (WebView が呼ぶ WebViewClient と
 * JS ブリッジ)、結果を待つ起動の結果の受け渡しも、Android がするように行う。
 */
object MainScreen {
    val app: Context get() = RuntimeEnvironment.getApplication()
    val main get() = AppHost.current as MainActivity

    /** SDK の同意ダイアログを OK で閉じる。 */
    fun acceptDialogs() {
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing && shadowOf(it).message == null }
            .forEach { it.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick() }
    }

    lateinit var tsid: String

    /** 代役サーバーを settings で起動し、利用者を作ってランチャーから起動する。SDK の登録が済むまで進める。 */
    fun open(vararg settings: String): MainActivity {
        StubServer.start(*settings)
        tsid = Backend.registerUser(bestScd = "S100001")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, tsid).commit()
        AppHost.launch()
        step(40_000) {
            acceptDialogs()
            AppHost.current is MainActivity && Popinfo.getPopinfoId(app) != null
        }
        // ホームの表示が済むまで
        step { main.viewPager.getHomeFragment()?.view?.findViewById<View>(R.id.scrollViewWithListener)?.visibility == View.VISIBLE }
        return main
    }

    /** SplashActivity.openMain が渡すインテントでメイン画面を開き直す (前のメイン画面は閉じる)。 */
    fun reopen(data: Uri? = null, messageId: Long? = null): MainActivity {
        val before = AppHost.current
        // Android と同じく、前の画面は新しい画面の再開より先に一時停止する
        finishAll()
        val intent = Intent(app, MainActivity::class.java)
        intent.data = data
        messageId?.let { intent.putExtra(popinfoMessageID, it) }
        AppHost.start(intent)
        step { AppHost.current is MainActivity && AppHost.current !== before }
        return main
    }

    /** タブをタップする。 */
    fun tap(index: Int) {
        main.tabLayout.getTabAt(index)!!.view.performClick()
        step { main.viewPager.currentItem == index }
        // タブの選択のブロードキャストが届くまで
        AppHost.runFor(300)
    }

    /** タブのスタックの一番上の画面。 */
    fun top(index: Int): Fragment? = main.viewPager.currentFragment(index)?.childFragmentManager?.findFragmentById(R.id.root_frame)

    fun stackSize(index: Int) = main.viewPager.currentFragment(index)!!.childFragmentManager.backStackEntryCount

    /** タブの一番上に見えている Web ページ。 */
    fun page(index: Int): WebViewFragment? = when (val fragment = top(index)) {
        is WebViewFragment -> fragment
        is CarCareFragment -> fragment.childFragmentManager.findFragmentById(R.id.content) as? WebViewFragment
        is HistoryFragment -> fragment.webViewFragment
        is MyPageFragment -> fragment.webViewFragment
        else -> null
    }?.takeIf { it.view != null }

    fun loaded(page: WebViewFragment?): String? = page?.let { shadowOf(it.webView).lastLoadedUrl }

    /** ページのリンクをたどる (WebView がするように WebViewClient に聞く)。true ならアプリが引き受けた。 */
    fun follow(page: WebViewFragment, url: String): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, request)
    }

    /**
     * ページのスクリプトが JS ブリッジ ("Android") を呼ぶ。WebView と同じく UI スレッドの外の、ルーパーを持つ
     * JavaBridge のスレッドで呼び、終わるまで待つ。
     */
    fun bridge(page: WebViewFragment, call: WebViewFragment.() -> Unit) {
        val target = shadowOf(page.webView).getJavascriptInterface("Android") as WebViewFragment
        var error: Throwable? = null
        val done = CountDownLatch(1)
        val javaBridge = HandlerThread("JavaBridge").apply { start() }
        Handler(javaBridge.looper).post {
            try { target.call() } catch (e: Throwable) { error = e } finally { done.countDown() }
        }
        check(done.await(10, TimeUnit.SECONDS)) { "the bridge call did not return" }
        javaBridge.quitSafely()
        error?.let { throw it }
    }

    /** 画面の文字。 */
    fun texts() = AppHost.texts()

    /** 表示中のダイアログのうち、この文言のもの。 */
    fun dialogs(message: String): List<AlertDialog> = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .filter { it.isShowing && shadowOf(it).message?.toString() == message }

    /** Firebase Analytics (代役) に記録されたもの。 */
    fun analytics() = FirebaseAnalytics.getInstance(app).loggedEvents

    /** 結果を待つかもしれない起動: 呼び出し元と起動された画面。 */
    private class Pending(val caller: Activity, val started: Activity)
    private val pending = mutableListOf<Pending>()
    private var seen: Activity? = null

    /**
     * AppHost.runUntil に、Android がするように、結果を待って起動された画面が閉じたら結果を呼び出し元へ返すことを足す
     * (呼び出し元が startActivityForResult で起動したインテントなら、その要求コードで onActivityResult が呼ばれる)。
     */
    fun step(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        AppHost.runUntil(timeoutMillis) {
            val current = AppHost.current
            val caller = seen
            if (current != null && caller != null && current !== caller && !caller.isFinishing && pending.none { it.started === current }) {
                pending += Pending(caller, current)
            }
            pending.filter { it.started.isFinishing }.forEach {
                pending -= it
                try {
                    shadowOf(it.caller).receiveResult(it.started.intent, shadowOf(it.started).resultCode, shadowOf(it.started).resultIntent)
                } catch (e: RuntimeException) {
                    // 結果を待たない起動だった
                }
            }
            seen = current
            condition()
        }
    }

    /** 前のテストの画面を閉じる (アプリの受信者が残っても、閉じた画面の断片は何もしない)。 */
    fun finishAll() {
        while (true) {
            val activity = AppHost.current ?: break
            activity.finish()
            AppHost.runFor(100)
        }
    }

    fun reset() {
        AppHost.reset()
        SdkHost.reset()
        pending.clear()
        seen = null
    }
}

/**
 * メイン画面 (MainActivity): 5 つのタブとそのスタック、タブの計測、戻る、お知らせタブの未読バッジ、プッシュから開く、
 * 再開時の引き継ぎ確認。
 */
@RunWith(AppTestRunner::class)
class MainScreenTest {
    private val app get() = MainScreen.app
    private val main get() = MainScreen.main

    @Before
    fun setUp() {
        MainScreen.reset()
    }

    @After
    fun tearDown() {
        MainScreen.finishAll()
    }

    // ---- 1. タブ ----

    @Test
    fun eachTabShowsItsScreenAndSendsItsEvents() {
        MainScreen.open()
        val selected = mutableListOf<Int>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                selected += intent.getIntExtra(selectPage, -1)
            }
        }, IntentFilter(mainActivityPageSelectEvent))
        val logged = MainScreen.analytics().size

        for (tab in 1..4) MainScreen.tap(tab)
        MainScreen.tap(MainActivity.HOME_INDEX)
        AppHost.runFor(300)

        assertEquals(listOf(1, 2, 3, 4, 0), selected)
        val events = MainScreen.analytics().drop(logged)
        assertEquals(listOf("MOVED_OSHIRASE", "MOVED_CARCARE", "MOVED_KYUUYURIREKI_CHANGE", "MOVED_MYPAGE", "MOVED_HOME"),
            events.filter { it.name == "FooterButton" }.map { it.params.keySet().single() })
        assertEquals(listOf("OSHIRASE_LIST", "CAR_MENU", "MYPAGE_KYUYURIREKI", "MYPAGE_MARK2", "HOME_DOWNLOAD"),
            events.filter { it.name == "screen_view" }.map { it.params.getString("screen_name") })
        assertEquals(listOf(HomeFragment::class.java, NotificationListFragment::class.java, CarCareFragment::class.java,
            HistoryFragment::class.java, MyPageFragment::class.java), (0..4).map { MainScreen.top(it)!!.javaClass })
    }

    @Test
    fun tappingTheCurrentTabAndBackReturnToTheRoots() {
        MainScreen.open()
        MainScreen.tap(MainActivity.CARCARE_INDEX)
        val settings = { MainScreen.top(MainActivity.CARCARE_INDEX)!!.requireView().findViewById<View>(R.id.configImage).performClick() }

        // 戻るは積んだ画面を閉じる
        settings()
        MainScreen.step { MainScreen.top(MainActivity.CARCARE_INDEX) is SettingFragment }
        main.onBackPressed()
        MainScreen.step { MainScreen.top(MainActivity.CARCARE_INDEX) is CarCareFragment }

        // 選択中のタブをもう一度タップすると、そのタブの最初の画面へ戻る
        settings()
        MainScreen.step { MainScreen.top(MainActivity.CARCARE_INDEX) is SettingFragment }
        MainScreen.tap(MainActivity.CARCARE_INDEX)
        MainScreen.step { MainScreen.top(MainActivity.CARCARE_INDEX) is CarCareFragment }
        assertEquals(1, MainScreen.stackSize(MainActivity.CARCARE_INDEX))

        // タブの最初の画面で戻るとホームへ、ホームで戻るとアプリを閉じる
        main.onBackPressed()
        MainScreen.step { main.viewPager.currentItem == MainActivity.HOME_INDEX }
        val activity = main
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    // ---- 2. 未読バッジ ----

    @Test
    fun badgeCountsServerNoticesSdkMessagesAndBrazeCards() {
        MainScreen.open()
        val badge = main.tabLayout.getTabAt(MainActivity.NOTIFICATION_INDEX)!!.customView!!.findViewById<TextView>(R.id.badge)

        // マイSS のお知らせ 2 件 + SDK のメッセージ 3 件 (Braze のカードは届いていない)。
        // SDK の登録は open() で済んでいて、タブの切り替えの badgeReload がメッセージを同期する
        MainScreen.tap(MainActivity.HISTORY_INDEX)
        MainScreen.step {
            PopinfoUtils.getPopinfoAllMessages(app).size == 3 &&
                badge.visibility == View.VISIBLE && badge.text.toString() == "  5  " && badge.width > 0
        }

        // すべて既読になると消える
        Backend.call("PUT", "/api/v1/notification/allread", JSONObject().put("sscd", ""),
            mapOf("APP-USERS-INTEC-TSID" to MainScreen.tsid, "APP-USERS-INTEC-OTOKEN" to AppInfomation.oneTimeToken!!))
        PopinfoUtils.getPopinfoAllMessages(app).forEach { PopinfoUtils.updateReadFlag(app, it.id) }
        MainScreen.tap(MainActivity.MYPAGE_INDEX)
        MainScreen.step { badge.visibility == View.INVISIBLE }
    }

    // ---- 3. プッシュから開く ----

    @Test
    fun pushOfTheInspectionCategoryOpensItsPageInTheCarCareTab() {
        // 「車検・点検」の配信を受ける利用者
        MainScreen.open("sdk.segments.1.values.1.is_default=true")
        // アプリを閉じていても (コールドスタート) 開いていても、カーケアタブがページを開き、その上にメッセージは開かない
        val url = "https://cdn-carcare.service.example/v2/shaken/estimate?id=E1001&otoken=${AppInfomation.oneTimeToken}"
        for (closed in listOf(true, false)) {
            val opened = if (closed) MainScreen.reopen(messageId = 5004)
                else AppHost.start(Intent(app, MainActivity::class.java).putExtra(popinfoMessageID, 5004L))
            MainScreen.step { MainScreen.loaded(MainScreen.page(MainActivity.CARCARE_INDEX)) == url }
            AppHost.runFor(1000)
            assertTrue(AppHost.current === opened)
            assertEquals(MainActivity.CARCARE_INDEX, main.viewPager.currentItem)
        }
    }

    // ---- 6. 再開時の引き継ぎ確認 ----

    @Test
    fun takenOverAccountEndsTheMainScreen() {
        StubServer.start("app.new_user.take_over=\"1\"")
        // スプラッシュを通った後に、別の端末で引き継ぎが済んだ利用者
        val user = Backend.call("PUT", "/api/v1/start_app", JSONObject().put("tsid", "").put("os", 1)).getJSONObject("body")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(firstRunKey, true).putBoolean(IsExistBestMyssKey, true)
            .putString(TSIDPreferenceKey, user.getString("tsid")).putString(OneTimeTokenPreferenceKey, user.getString("otoken")).commit()
        val activity = MainScreen.reopen()

        val message = app.getString(R.string.message_take_over)
        MainScreen.step { MainScreen.dialogs(message).isNotEmpty() }
        MainScreen.dialogs(message).first().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MainScreen.step { activity.isDestroyed }
    }

    @Test
    fun checkErrorsAskToRetryAndMaintenanceEndsTheMainScreen() {
        MainScreen.open()
        MainScreen.tap(MainActivity.MYPAGE_INDEX)
        AppHost.runFor(1000)
        // 別の端末での起動でワンタイムトークンが替わった後、ページを開く (開いた画面の再開で確認する)
        Backend.call("PUT", "/api/v1/start_app", JSONObject().put("tsid", MainScreen.tsid).put("os", 1))
        MainScreen.follow(MainScreen.page(MainActivity.MYPAGE_INDEX)!!, "carlifesquare://addss")
        val expired = "ワンタイムトークンの有効期限が切れています。"
        MainScreen.step { MainScreen.dialogs(expired).isNotEmpty() }

        // 「はい」でもう一度確認する
        val first = MainScreen.dialogs(expired).single()
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MainScreen.step { MainScreen.dialogs(expired).any { it !== first } }
        assertFalse(main.isFinishing)

        // メンテナンス中 (503) なら、「はい」で画面を閉じる
        StubServer.start("app.maintenance=true")
        val activity = main
        MainScreen.dialogs(expired).single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val maintenance = "ただいまメンテナンス中です。しばらくしてから再度お試しください。"
        MainScreen.step { MainScreen.dialogs(maintenance).isNotEmpty() }
        MainScreen.dialogs(maintenance).single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MainScreen.step { activity.isDestroyed }
    }
}
