package jp.co.lantera

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import jp.co.lantera.API.APIAccess
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.Home.SettingFragment
import jp.co.lantera.common.AppInfomation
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
import java.net.URL
import unnamed.ENVIRONMENT

/**
 * Web のタブ (カーケア、給油履歴、マイページ) と WebViewFragment: 読み込む URL、ページのリンク
 * (shouldOverrideUrlLoading)、ページのスクリプトが呼ぶ JS ブリッジ。
 */
@RunWith(AppTestRunner::class)
class WebTabsTest {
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

    private fun page(tab: Int): WebViewFragment {
        MainScreen.step { MainScreen.page(tab) != null }
        return MainScreen.page(tab)!!
    }

    private fun carCare(): WebViewFragment {
        MainScreen.tap(MainActivity.CARCARE_INDEX)
        return page(MainActivity.CARCARE_INDEX)
    }

    private fun webView(page: WebViewFragment) = shadowOf(page.webView)

    /** WebView がページを読み終えたことを知らせる。 */
    private fun finished(page: WebViewFragment) = webView(page).webViewClient.onPageFinished(page.webView, webView(page).lastLoadedUrl)

    private fun title(view: View?) = view!!.findViewById<TextView>(R.id.title).text.toString()

    /** ヘッダーの戻るボタンに触れる (ボタンは触れたときに動く)。 */
    private fun touchBack(view: View?) {
        val back = view!!.findViewById<View>(R.id.backButton)
        val now = SystemClock.uptimeMillis()
        back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    }

    private fun backVisible(view: View?) = view!!.findViewById<View>(R.id.backButton).visibility == View.VISIBLE

    // ---- タブのページ ----

    @Test
    fun webTabsLoadTheUsersPages() {
        MainScreen.open()
        MainScreen.reopen()
        val id = Popinfo.getPopinfoId(app)
        val token = AppInfomation.oneTimeToken
        assertEquals("${ENVIRONMENT.getWebviewDomein()}/carcaretop?tsid=${MainScreen.tsid}&popinfoid=$id&otoken=$token${AppInfomation.versioningParams()}",
            MainScreen.loaded(page(MainActivity.CARCARE_INDEX)))

        // 給油履歴とマイページは、タブを選んだときにカードのサイトの認証ページを、アプリのバージョンのヘッダー付きで
        for ((tab, frm, name) in listOf(Triple(MainActivity.HISTORY_INDEX, "FooterPurchase", "給油履歴"), Triple(MainActivity.MYPAGE_INDEX, "FooterMyPage", "マイページ"))) {
            MainScreen.tap(tab)
            val page = page(tab)
            MainScreen.step { MainScreen.loaded(page) != null }
            assertEquals("${ENVIRONMENT.getTheCardDomain()}/BCL1901.aspx?tsid=${MainScreen.tsid}&ot=$token&frm=$frm", MainScreen.loaded(page))
            assertEquals("8.0.1/Android/15", webView(page).lastAdditionalHttpHeaders["X-CLS-App-Version"])
            finished(page)
            assertEquals(name, title(MainScreen.top(tab)!!.view))
        }
    }

    @Test
    fun pageLinksCallPhoneMailAndTheApp() {
        MainScreen.open()
        val page = carCare()
        assertTrue(MainScreen.follow(page, "tel:0120-000-000"))
        assertTrue(MainScreen.follow(page, "mailto:support@example.com"))
        MainScreen.step { AppHost.opened.size == 2 }
        assertEquals(setOf(Intent.ACTION_VIEW to "tel:0120-000-000", Intent.ACTION_SENDTO to "mailto:support@example.com"),
            AppHost.opened.map { it.action to it.dataString }.toSet())
        // ふつうのリンクはページの中で開く
        assertFalse(MainScreen.follow(page, "https://cdn-carcare.service.example/v2/shaken/top"))

        // アプリのリンク
        assertTrue(MainScreen.follow(page, "carlifesquare://refuelinghistory"))
        MainScreen.step { main.viewPager.currentItem == MainActivity.HISTORY_INDEX }
        // クーポンのリンクはホームのデータを取り直し、ホームのタブでリンクのパラメータ付きのクーポンページを開く
        assertTrue(MainScreen.follow(page(MainActivity.HISTORY_INDEX), "https://cdn-coupon.service.example/coupon.html?jp.popinfo.coupon=1&cp=summer"))
        MainScreen.step { main.viewPager.currentItem == MainActivity.HOME_INDEX && MainScreen.top(MainActivity.HOME_INDEX) is WebViewFragment }
        val home = AppInfomation.homeAPIResponse!!
        assertEquals("${ENVIRONMENT.getCouponURL()}?popinfo_id=${Popinfo.getPopinfoId(app)}&bcle_id=${home.customer.b_cleID}&qr_code=${home.customer.qr_code}" +
            "&ss_name=${home.best_myss?.name}&tsid=${MainScreen.tsid}&otoken=${AppInfomation.oneTimeToken}&jp.popinfo.coupon=1&cp=summer" +
            AppInfomation.versioningParams(), (MainScreen.top(MainActivity.HOME_INDEX) as WebViewFragment).firstUrl)
    }

    // ---- JS ブリッジ ----

    @Test
    fun pageScriptsGetSignedKeysAndSendAnalytics() {
        MainScreen.open()
        val page = carCare()

        MainScreen.bridge(page) { getHTTPX("""{"functionName": "onKey", "promiseId": "p1"}""") }
        MainScreen.step { webView(page).lastEvaluatedJavascript != null }
        val (tsid, time, key) = Regex("""onKey\("p1","(\d+),(\d+),([0-9a-f]{64})"\)""").matchEntire(webView(page).lastEvaluatedJavascript)!!.destructured
        assertEquals(MainScreen.tsid, tsid)
        assertEquals(APIAccess.sha256("${APIAccess.appKey}_${tsid}_$time").lowercase(), key)
        // ほかのサイトのページには鍵を渡さず、ほかのアプリも開かない
        page.webView.loadUrl("https://other.example/")
        MainScreen.bridge(page) { getHTTPX("""{"functionName": "onOther", "promiseId": "p2"}""") }
        MainScreen.bridge(page) { openBrowser("https://other.example/app") }
        AppHost.runFor(300)
        assertFalse(webView(page).lastEvaluatedJavascript.startsWith("onOther"))
        assertTrue(AppHost.opened.none { it.dataString == "https://other.example/app" })

        val logged = MainScreen.analytics().size
        MainScreen.bridge(page) { EVENTSet("""{"EVENTNAME": "CarcareTop_Button", "MOVED_SHAKEN": "TAP"}""") }
        MainScreen.bridge(page) { PVSet("""{"SHOWPAGE": "CAR_MENU"}""") }
        MainScreen.bridge(page) { PVSet("""{"SHOWPAGE": "SHAKEN_TOP"}""") }
        AppHost.runFor(300)
        val events = MainScreen.analytics().drop(logged)
        assertEquals(listOf("MOVED_SHAKEN"), events.single { it.name == "CarcareTop_Button" }.params.keySet().toList())
        // CAR_MENU はタブを選んだときに送るので、ページからは送らない
        assertEquals(listOf("SHAKEN_TOP"), events.filter { it.name == "screen_view" }.map { it.params.getString("screen_name") })
    }

    @Test
    fun homeBackReturnsHomeWithTheCarCareTabAtItsRoot() {
        MainScreen.open()
        carCare()
        // カーケアのマイページ (設定) から戻ると、カーケアの最初のページが作り直されて積まれる
        MainScreen.top(MainActivity.CARCARE_INDEX)!!.requireView().findViewById<View>(R.id.configImage).performClick()
        MainScreen.step { MainScreen.top(MainActivity.CARCARE_INDEX) is SettingFragment }
        MainScreen.tap(MainActivity.HOME_INDEX)
        MainScreen.tap(MainActivity.CARCARE_INDEX)
        MainScreen.step { MainScreen.stackSize(MainActivity.CARCARE_INDEX) == 2 && MainScreen.page(MainActivity.CARCARE_INDEX) != null }

        MainScreen.bridge(page(MainActivity.CARCARE_INDEX)) { homeBack() }
        MainScreen.step { main.viewPager.currentItem == MainActivity.HOME_INDEX }
        AppHost.runFor(500)
        assertEquals(1, MainScreen.stackSize(MainActivity.CARCARE_INDEX))
    }

    @Test
    fun carCarePageChangesTheSsAndOtherPagesOpenTheInspections() {
        // SDK の登録を済ませた利用者 (カーケアの車検のページの URL はカーケアの画面を作るときに決まる)
        MainScreen.open()
        MainScreen.reopen()
        val page = carCare()
        val header = MainScreen.top(MainActivity.CARCARE_INDEX)!!.view
        val inspection = "${ENVIRONMENT.getWebviewDomein()}/inspectiontop?tsid=${MainScreen.tsid}&popinfoid=${Popinfo.getPopinfoId(app)}" +
            "&otoken=${AppInfomation.oneTimeToken}${AppInfomation.versioningParams()}"

        // SS の変更: SS のページへ (位置情報の許可なし)、戻るで車検のページへ
        MainScreen.bridge(page) { changeMySs() }
        MainScreen.step { MainScreen.loaded(page)?.contains("/bestmyss/1?") == true && backVisible(header) }
        assertEquals("${ENVIRONMENT.getSSchangeDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/carcare.html&gps=0&sh=1&ch=1&btn=0", MainScreen.loaded(page))
        touchBack(header)
        assertEquals(inspection, MainScreen.loaded(page))
        // ページが戻るボタンを隠す
        MainScreen.bridge(page) { displayBack(false) }
        MainScreen.step { !backVisible(header) }

        // ほかのタブのページからカーケアの車検のページへ
        MainScreen.tap(MainActivity.MYPAGE_INDEX)
        MainScreen.bridge(page(MainActivity.MYPAGE_INDEX)) { carcaretop() }
        MainScreen.step { main.viewPager.currentItem == MainActivity.CARCARE_INDEX }
        AppHost.runFor(300)
        assertEquals(inspection, MainScreen.loaded(MainScreen.page(MainActivity.CARCARE_INDEX)))
    }

    /** 代役サーバーが覚えている利用者のベストマイSS (ホームのデータ)。 */
    private fun bestSs(): String {
        val url = "https://api-union.service.example/api/v3/getTopPageData/${Popinfo.getPopinfoId(app)}/${MainScreen.tsid}/${AppInfomation.oneTimeToken}/1"
        return JSONObject(URL(url).readText()).getJSONObject("body").getJSONObject("best_myss").getString("code")
    }

    @Test
    fun addMySsChoosesAStationAndAnswersThePage() {
        MainScreen.open()
        val page = carCare()
        MainScreen.bridge(page) { addMySs("onSsAdded") }
        MainScreen.step { AppHost.current is WebViewActivity }
        val map = (AppHost.current as WebViewActivity).supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment
        MainScreen.step { map.view != null }
        assertEquals("${ENVIRONMENT.getSSchangeShakenDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_shaken()}/shaken.html&gps=0&sh=1&ch=1&btn=1", map.firstUrl)

        // SS のページが選んだ SS を登録し、車検のページへその SS を返す
        MainScreen.bridge(map) { MYSSSet("S100002,2") }
        MainScreen.step { AppHost.current is MainActivity && webView(page).lastEvaluatedJavascript == "onSsAdded('S100002')" }
        assertEquals("100002", bestSs())
    }

    @Test
    fun takeOverPageMovesWithItsHeaderAndLeaves() {
        MainScreen.open()
        MainScreen.tap(MainActivity.MYPAGE_INDEX)
        MainScreen.follow(page(MainActivity.MYPAGE_INDEX), "carlifesquare://mailaddresshandover")
        MainScreen.step { (MainScreen.top(MainActivity.MYPAGE_INDEX) as? WebViewFragment)?.view != null }
        val takeOver = MainScreen.top(MainActivity.MYPAGE_INDEX) as WebViewFragment
        val first = MainScreen.loaded(takeOver)!!
        val next = "${ENVIRONMENT.getTheCardDomain()}/BCL0204.aspx?tsid=${MainScreen.tsid}"

        // 次のページへ: 戻るボタンは最初のページへ戻す
        MainScreen.bridge(takeOver) { takeOverTransition("""{"url": "$next", "return_flag": true}""") }
        MainScreen.step { MainScreen.loaded(takeOver) == next && backVisible(takeOver.view) }
        touchBack(takeOver.view)
        assertEquals(first, MainScreen.loaded(takeOver))

        // ページのリンクをブラウザで、ページの「閉じる」でマイページへ
        MainScreen.bridge(takeOver) { openBrowser("https://www.example.com/help") }
        MainScreen.step { AppHost.opened.isNotEmpty() }
        assertEquals("https://www.example.com/help", AppHost.opened.last().dataString)
        MainScreen.bridge(takeOver) { mypageBack() }
        MainScreen.step { MainScreen.top(MainActivity.MYPAGE_INDEX) is MyPageFragment }
    }

    @Test
    fun deleteAccountPageForgetsTheSsOrChoosesAnother() {
        MainScreen.open()
        MainScreen.tap(MainActivity.MYPAGE_INDEX)
        MainScreen.follow(page(MainActivity.MYPAGE_INDEX), "carlifesquare://deleteregistration")
        MainScreen.step { (MainScreen.top(MainActivity.MYPAGE_INDEX) as? WebViewFragment)?.view != null }
        val delete = MainScreen.top(MainActivity.MYPAGE_INDEX) as WebViewFragment
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertTrue(prefs.contains("BESTMYSS"))

        // 0: SS の選択履歴を消す
        MainScreen.bridge(delete) { deleteAccount("0") }
        MainScreen.step { !prefs.contains("BESTMYSS") }
        assertEquals("", AppInfomation.bestMySSCd)

        // 1: SS を選び直す (SS のページ)、選び終えるとホームへ
        MainScreen.bridge(delete) { deleteAccount("1") }
        MainScreen.step { AppHost.current is WebViewActivity }
        val map = (AppHost.current as WebViewActivity).supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment
        MainScreen.step { map.view != null }
        assertEquals("${ENVIRONMENT.getSSchangeDomain()}/bestmyss/1?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/home.html&gps=0&sh=0&ch=1", map.firstUrl)
        MainScreen.bridge(map) { firstflow() }
        MainScreen.step { AppHost.current is MainActivity && main.viewPager.currentItem == MainActivity.HOME_INDEX }
    }

    @Test
    fun qrLightBrightensTheScreenUntilReverted() {
        MainScreen.open()
        val page = carCare()
        val before = main.window.attributes.screenBrightness
        MainScreen.bridge(page) { qrLight() }
        MainScreen.step { main.window.attributes.screenBrightness == 1f }
        MainScreen.bridge(page) { revertBrightness() }
        MainScreen.step { main.window.attributes.screenBrightness == before }
    }

    @Test
    fun firstStartUpPageGoesHome() {
        StubServer.start()
        val tsid = Backend.registerUser()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(TSIDPreferenceKey, tsid).commit()
        AppHost.launch()
        MainScreen.step { AppHost.current is FirstStartUpActivity }
        val map = (AppHost.current as FirstStartUpActivity).supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment
        MainScreen.step { map.view != null }

        MainScreen.bridge(map) { gotohome() }
        MainScreen.step { AppHost.current is MainActivity }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(firstRunKey, false))
    }
}
