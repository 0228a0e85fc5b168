package jp.co.lantera

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import jp.co.lantera.Home.MyssSelectActivity
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.AvoidTakeOverDialogFragment
import jp.co.lantera.common.BestMyssSelectPreferenceKey
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.firstRunKey
import jp.quavalor.popinfo.sdk.Popinfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ENVIRONMENT
import java.util.concurrent.CountDownLatch

/**
 * メイン画面から開くそのほかの画面: マイSS選択 (MyssSelectActivity)、登録選択 (RegistSelectActivity) と引き継ぎできない
 * ときのダイアログ、配信設定 (PopinfoSegmentActivity)、Web ページからの SS 追加 (WebViewActivity)、使用中のメンテナンス。
 */
@RunWith(AppTestRunner::class)
class OtherScreensTest {
    private val app get() = MainScreen.app
    /** ホームを表示したメイン画面 (上に別の画面を開いても、この画面に戻る)。 */
    private lateinit var main: MainActivity
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        MainScreen.reset()
    }

    @After
    fun tearDown() {
        MainScreen.finishAll()
    }

    /**
     * 代役サーバーを settings で起動し、scd の順にマイSS を登録した利用者 (最後のものが一番のマイSS) を作って
     * ランチャーから起動し、ホームの表示まで進める。
     */
    private fun open(vararg scd: String, settings: Array<String> = emptyArray()) {
        StubServer.start(*settings)
        val tsid = Backend.registerUser()
        val otoken = Backend.user(tsid).first.getString("otoken")
        scd.forEach {
            Backend.call("PUT", "/api/v1/myss/change/scd", JSONObject().put("tsid", tsid).put("otoken", otoken)
                .put("procdiv", 0).put("mysskbn", 0).put("scd", it))
        }
        prefs.edit().putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, tsid).commit()
        AppHost.launch()
        MainScreen.step(40_000) { MainScreen.acceptDialogs(); homeShown() }
        main = AppHost.current as MainActivity
    }

    private fun homeShown() = (AppHost.current as? MainActivity)?.viewPager?.getHomeFragment()?.view
        ?.findViewById<View>(R.id.scrollViewWithListener)?.visibility == View.VISIBLE

    private fun <T : View> homeView(id: Int): T = main.viewPager.getHomeFragment()!!.requireView().findViewById(id)

    /** Android がするように、上に開いた画面が閉じたら下の画面を再開する (ホームは再開で読み直す)。 */
    private fun returnTo(activity: Activity, closed: Activity) {
        MainScreen.step { closed.isDestroyed }
        AppHost.resume(activity)
    }

    /** マイSS選択をホームの SS 名から開く。 */
    private fun openMySsSelect(): MyssSelectActivity {
        homeView<TextView>(R.id.ssNameTextView).performClick()
        MainScreen.step { AppHost.current is MyssSelectActivity }
        return AppHost.current as MyssSelectActivity
    }

    private fun rows(list: ListView) = (0 until list.adapter.count)
        .map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.ssNameTextView).text.toString() }

    private fun tapRow(list: ListView, position: Int) {
        MainScreen.step { list.childCount > position }
        list.performItemClick(list.getChildAt(position), position, position.toLong())
    }

    /** WebView が JS ブリッジを呼ぶスレッド (UI スレッドの外)。 */
    private val javaBridge by lazy { HandlerThread("JavaBridge").apply { start() } }

    private fun <T> bridge(target: T, call: T.() -> Unit) {
        val done = CountDownLatch(1)
        Handler(javaBridge.looper).post { try { target.call() } finally { done.countDown() } }
        done.await()
    }

    private fun pageIn(activity: androidx.fragment.app.FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.container) as? WebViewFragment

    // ---- マイSS選択 ----

    @Test
    fun mySsSelectionListsUpToTenSsesAndATapChangesTheBestOne() {
        open("S100002", "S100003", "S100004", "S100006", "S100007", "S100008", "S100009", "S100010", "S100011", "S100001",
            settings = arrayOf("app.new_user.the_card=\"100\""))
        val select = openMySsSelect()
        val list = select.findViewById<ListView>(R.id.myssList)
        // 一番のマイSS、ほかは登録の新しい順。10 件あれば追加はできない
        assertEquals(listOf("コスモ石油 セルフステーション品川", "コスモ石油 セルフ厚木", "コスモ石油 セルフ藤沢", "コスモ石油 さいたま新都心SS",
            "コスモ石油 セルフ八王子", "コスモ石油 町田南SS", "コスモ石油 セルフ船橋", "コスモ石油 川崎中央SS", "コスモ石油 セルフ横浜港北",
            "コスモ石油 大井町SS"), rows(list))
        MainScreen.step { list.childCount > 0 }
        assertEquals(R.drawable.radio_on, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.selectImage).drawable).createdFromResId)
        assertEquals(View.INVISIBLE, select.findViewById<View>(R.id.addButton).visibility)

        // タップした SS を一番のマイSS に (PUT myss/change/sscd)。閉じるとホームはその SS で表示し直す
        tapRow(list, 3)
        returnTo(main, select)
        MainScreen.step { homeView<TextView>(R.id.ssNameTextView).text == "コスモ石油 さいたま新都心SS▼" }
    }

    @Test
    fun addOpensTheSsPageAndItsChoiceBecomesTheBestSs() {
        open("S100002", "S100001", settings = arrayOf("app.new_user.the_card=\"100\""))
        val select = openMySsSelect()
        val add = select.findViewById<Button>(R.id.addButton)
        assertEquals("SSを追加", add.text)
        add.performClick()
        // 位置情報の許可はないので gps=0 の SS 選択ページを同じ画面の container に
        MainScreen.step { pageIn(select)?.view != null }
        val page = pageIn(select)!!
        assertEquals("${ENVIRONMENT.getSSchangeDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/home.html&gps=0&sh=0&ch=1",
            shadowOf(page.webView).lastLoadedUrl)
        assertEquals(View.INVISIBLE, select.findViewById<View>(R.id.selectSSView).visibility)
        assertEquals(View.VISIBLE, select.findViewById<View>(R.id.addSSView).visibility)

        // ページが SS を登録してホームへ戻る
        MainScreen.bridge(page) { MYSSSet("S100003,0") }
        returnTo(main, select)
        MainScreen.step { homeView<TextView>(R.id.ssNameTextView).text == "コスモ石油 セルフ横浜港北▼" }
    }

    @Test
    fun withoutTheCardTheListIsTheBestSsThenTheSelectionHistoryNewestFirst() {
        // この端末で前に選んだ SS ("コード,名前,時刻")。サーバーのマイSS は品川だけ
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet(BestMyssSelectPreferenceKey,
            setOf("100002,コスモ石油 大井町SS,1000", "100004,コスモ石油 川崎中央SS,3000")).commit()
        open("S100001")
        val select = openMySsSelect()
        assertEquals("SSを変更", select.findViewById<Button>(R.id.addButton).text)
        assertEquals("マイSSを\n変更する場合はこちら", select.findViewById<TextView>(R.id.addText).text)
        val list = select.findViewById<ListView>(R.id.myssList)
        assertEquals(listOf("コスモ石油 セルフステーション品川", "コスモ石油 川崎中央SS", "コスモ石油 大井町SS"), rows(list))

        // 選んだ SS は今の時刻で履歴に残る
        val before = System.currentTimeMillis()
        tapRow(list, 2)
        returnTo(main, select)
        MainScreen.step { homeView<TextView>(R.id.ssNameTextView).text == "コスモ石油 大井町SS▼" }
        val history = prefs.getStringSet(BestMyssSelectPreferenceKey, null)!!.associate { it.split(",").let { (code, _, time) -> code to time.toLong() } }
        assertEquals(setOf("100001", "100002", "100004"), history.keys)
        assertTrue(history["100002"]!! >= before)
        assertEquals(3000L, history["100004"])
    }

    // ---- 登録選択 ----

    /** ホームの洗車カードの「メールで受け取る」から登録選択を開く (ログインしていない、洗車のある SS の利用者)。 */
    private fun openRegistSelect(vararg settings: String): RegistSelectActivity {
        open("S100002", settings = arrayOf("app.new_user.the_card=\"100\"", *settings))
        MainScreen.step { homeView<View>(R.id.cardButton).tag == R.drawable.ic_mail_regist_button }
        homeView<View>(R.id.cardButton).performClick()
        MainScreen.step { AppHost.current is RegistSelectActivity }
        return AppHost.current as RegistSelectActivity
    }

    private fun topOfHomeTab() = main.viewPager.currentFragment(MainActivity.HOME_INDEX)?.childFragmentManager?.findFragmentById(R.id.root_frame)

    @Test
    fun registeredUserGetsTheTakeOverPageInTheHomeTab() {
        val regist = openRegistSelect()
        regist.findViewById<View>(R.id.registeredButton).performClick()
        // 点検の登録がないので、情報引き継ぎのページ (frm なし) がホームタブに開く
        MainScreen.step { (topOfHomeTab() as? WebViewFragment)?.view != null }
        assertTrue(regist.isDestroyed)
        val page = topOfHomeTab() as WebViewFragment
        assertEquals("${ENVIRONMENT.getTheCardDomain()}/BCL0203.aspx?tsid=${AppInfomation.tsid}&ot=${AppInfomation.oneTimeToken}", page.firstUrl)
        assertEquals("情報引き継ぎ", page.requireView().findViewById<TextView>(R.id.title).text)
        assertEquals(MainActivity.HOME_INDEX, main.viewPager.currentItem)
        assertTrue(MainScreen.analytics().any { it.name == "CarWashButton" && it.params.getString("MOVED_HIKITSUGI") == "TAP" })
    }

    @Test
    fun inspectionsKeepTheUserFromTakingOver() {
        val regist = openRegistSelect("app.new_user.inspections=[{\"car_no\": \"品川 300 あ 12-34\", \"next_date\": \"2025/04/01\"}]")
        regist.findViewById<View>(R.id.registeredButton).performClick()
        fun avoid() = regist.supportFragmentManager.fragments.filterIsInstance<AvoidTakeOverDialogFragment>().firstOrNull()
        MainScreen.step { avoid()?.dialog?.isShowing == true }
        avoid()!!.dialog!!.findViewById<View>(R.id.dismissButton).performClick()
        MainScreen.step { avoid() == null }
        assertFalse(regist.isFinishing)

        // ヘッダーの戻るでは何も開かない
        val now = android.os.SystemClock.uptimeMillis()
        regist.findViewById<View>(R.id.backButton).dispatchTouchEvent(
            android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        MainScreen.step { regist.isDestroyed }
        AppHost.runFor(1000)
        assertTrue(topOfHomeTab() is jp.co.lantera.Home.HomeFragment)
    }

    // ---- 配信設定 ----

    @Test
    fun segmentPageSendsItsEventsAndClosesWhenItLeaves() {
        MainScreen.open()
        MainScreen.reopen(android.net.Uri.parse("carlifesquare://customerinformation"))
        MainScreen.step { AppHost.current is PopinfoSegmentActivity }
        val segment = AppHost.current as PopinfoSegmentActivity
        val webView = segment.webViewFragment.webView
        assertEquals(ENVIRONMENT.getSegmentURL() + Popinfo.getPopinfoId(app) + "/", shadowOf(webView).lastLoadedUrl)
        assertEquals(segment, shadowOf(webView).getJavascriptInterface("Android"))

        // ページのスクリプトがブリッジで計測を送る
        bridge(segment) {
            EVENTSet("{\"EVENTNAME\": \"SEGMENT_SAVE\", \"gender\": \"1\", \"age\": 30}")
            PVSet("{\"SHOWPAGE\": \"SEGMENT_FORM\"}")
        }
        MainScreen.step { MainScreen.analytics().any { it.name == "SEGMENT_SAVE" } }
        val event = MainScreen.analytics().last { it.name == "SEGMENT_SAVE" }.params
        assertEquals(setOf("gender", "age"), event.keySet())
        assertEquals("1", event.getString("gender"))
        assertEquals(30, event.getInt("age"))
        MainScreen.step { MainScreen.analytics().any { it.name == "screen_view" && it.params.getString("screen_name") == "SEGMENT_FORM" } }
        assertEquals("Test", MainScreen.analytics().last { it.params?.getString("screen_name") == "SEGMENT_FORM" }.params.getString("screen_class"))

        // ページが別の URL へ移ると閉じる
        MainScreen.follow(segment.webViewFragment, "https://cdn-segment-form.service.example/questionnaire/end.html")
        MainScreen.step { segment.isDestroyed }
    }

    // ---- Web ページからの SS 追加 ----

    @Test
    fun inspectionPageAddsAnSsThroughTheSsPageAndGetsItsCode() {
        MainScreen.open()
        MainScreen.tap(MainActivity.CARCARE_INDEX)
        MainScreen.step { MainScreen.page(MainActivity.CARCARE_INDEX) != null }
        val carCare = MainScreen.page(MainActivity.CARCARE_INDEX)!!
        MainScreen.bridge(carCare) { addMySs("onSsSelected") }
        MainScreen.step { AppHost.current is WebViewActivity }
        val adding = AppHost.current as WebViewActivity
        MainScreen.step { pageIn(adding)?.view != null }
        val page = pageIn(adding)!!
        assertEquals("${ENVIRONMENT.getSSchangeShakenDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_shaken()}/shaken.html&gps=0&sh=1&ch=1&btn=1",
            shadowOf(page.webView).lastLoadedUrl)

        // SS 選択ページが SS を登録すると、その SS コードを結果に閉じ、呼んだページのスクリプトへ渡る
        MainScreen.bridge(page) { MYSSSet("S100003,3") }
        MainScreen.step { adding.isDestroyed && shadowOf(carCare.webView).lastEvaluatedJavascript != null }
        assertEquals("S100003", shadowOf(adding).resultIntent.getStringExtra(jp.co.lantera.common.sCode))
        assertEquals("onSsSelected('S100003')", shadowOf(carCare.webView).lastEvaluatedJavascript)
    }

    // ---- メンテナンス ----

    @Test
    fun maintenanceWhileInUseReplacesTheMainScreenWhenHomeResumes() {
        open("S100001")
        val select = openMySsSelect()
        StubServer.start("app.maintenance=true")
        // 外側をタップしてマイSS選択を閉じ、ホームに戻る
        select.findViewById<View>(R.id.parentView).performClick()
        returnTo(main, select)
        MainScreen.step { AppHost.current is MaintenanceActivity }
        assertTrue(main.isFinishing)
        assertEquals(listOf("ただいまメンテナンス中です。\nご迷惑をおかけしますが、しばらくお待ちください。", "詳しくはこちら"), AppHost.texts())

        // 詳しくはユーザーサポートサイトで
        AppHost.current!!.findViewById<View>(R.id.detailButton).performClick()
        MainScreen.step { AppHost.opened.isNotEmpty() }
        assertEquals("https://info.service.example/news", AppHost.opened.single().dataString)
    }

    // ---- 楽天ポイントカード ----

    @Test
    fun installedRakutenPointAppIsLaunchedOnItsCardAfterConfirmation() {
        // カード表示のディープリンクを受ける楽天ポイントカードアプリが入った端末
        val card = ComponentName("jp.co.rakuten.pointpartner.app", "jp.co.rakuten.pointpartner.app.BarcodeActivity")
        shadowOf(app.packageManager).run {
            installPackage(PackageInfo().apply { packageName = card.packageName })
            addActivityIfNotPresent(card)
            addIntentFilterForActivity(card, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("app")
                addDataAuthority("rakutenppa", null)
            })
        }
        open("S100001")
        homeView<View>(R.id.commonPointImage).performClick()
        MainScreen.step { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rakutenPointLayout) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rakutenPointLayout).performClick()
        val message = "楽天ポイントカードアプリを起動します。"
        MainScreen.step { MainScreen.dialogs(message).isNotEmpty() }
        MainScreen.dialogs(message).single().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // アプリのカード表示へ (新しいタスクで)
        MainScreen.step { AppHost.opened.isNotEmpty() }
        val launch = AppHost.opened.single()
        assertEquals(Intent.ACTION_VIEW, launch.action)
        assertEquals("app://rakutenppa/barcode?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY", launch.dataString)
        assertEquals(card.packageName, launch.`package`)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, launch.flags)
    }
}
