package jp.co.lantera.Notification

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braze.Braze
import com.google.firebase.messaging.RemoteMessage
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.Backend
import jp.co.lantera.MainActivity
import jp.co.lantera.MainScreen
import jp.co.lantera.Push.FCMServise
import jp.co.lantera.R
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AppInfomation
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.ENVIRONMENT
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.TimeZone

/**
 * お知らせタブ: SDK のメッセージ、代役サーバーのマイSSのお知らせ、Braze のコンテンツカードの一覧 (新しい順)、
 * SS での絞り込み、一括既読と、3 種類の詳細画面。Braze のサーバーはないので、Braze は保持しているカード (なし) で答える。
 */
@RunWith(AppTestRunner::class)
class NotificationTest {
    private val app get() = MainScreen.app
    private val main get() = MainScreen.main
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        MainScreen.reset()
        // SDK のメッセージの時刻は日本時間、サーバーのお知らせの時刻は端末の時間帯で読まれる
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
    }

    @After
    fun tearDown() {
        MainScreen.finishAll()
        TimeZone.setDefault(zone)
    }

    private fun list() = MainScreen.top(MainActivity.NOTIFICATION_INDEX) as NotificationListFragment

    /** 一覧の行ごとに、その行までスクロールして見る (行のビューは使い回される)。 */
    private fun <T> eachRow(look: (View) -> T): List<T> {
        val recycler = list().requireView().findViewById<RecyclerView>(R.id.listView)
        if (recycler.visibility != View.VISIBLE) return emptyList()
        return (0 until (recycler.adapter?.itemCount ?: 0)).map { position ->
            recycler.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            look(recycler.findViewHolderForAdapterPosition(position)!!.itemView)
        }
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.titleView).text.toString()

    private fun rows() = eachRow { title(it) }

    private fun unreadRows() = eachRow { row -> title(row).takeIf { row.findViewById<View>(R.id.badgeImage).visibility == View.VISIBLE } }
        .filterNotNull()

    /** SDK が messages 件のメッセージを受け取ってからお知らせタブを開き、一覧が出るまで進める (Braze は保持しているカードで答える)。 */
    private fun openList(messages: Int = 3): List<String> {
        // タブを移ると未読バッジの更新で SDK がメッセージを受け取る
        MainScreen.tap(MainActivity.HISTORY_INDEX)
        MainScreen.step { PopinfoUtils.getPopinfoAllMessages(app).size == messages }
        MainScreen.tap(MainActivity.NOTIFICATION_INDEX)
        MainScreen.step {
            Braze.getInstance(app).requestContentCardsRefreshFromCache()
            rows().isNotEmpty()
        }
        return rows()
    }

    private fun tapRow(title: String) = assertEquals(1, eachRow { row -> if (title(row) == title) row.performClick() else null }.count { it != null })

    /** サーバーが数える未読のお知らせ。 */
    private fun serverUnread() = Backend.call("GET", "/api/v1/notification/unread/${MainScreen.tsid}/${AppInfomation.oneTimeToken}")
        .getJSONObject("body").getInt("msgcnt")

    private fun homePage() = if (AppHost.current !is MainActivity) null else (MainScreen.top(MainActivity.HOME_INDEX) as? WebViewFragment)?.takeIf { it.view != null }?.firstUrl

    private fun couponUrl(query: String): String {
        val home = AppInfomation.homeAPIResponse!!
        return "${ENVIRONMENT.getCouponURL()}?popinfo_id=${Popinfo.getPopinfoId(app)}&bcle_id=${home.customer.b_cleID}" +
            "&qr_code=${home.customer.qr_code}&ss_name=${home.best_myss?.name}&tsid=${MainScreen.tsid}" +
            "&otoken=${AppInfomation.oneTimeToken}&$query${AppInfomation.versioningParams()}"
    }

    // ---- 1. 一覧 ----

    @Test
    fun listMergesSdkMessagesAndNoticesOfTheMySsNewestFirst() {
        MainScreen.open()
        assertEquals(listOf("夏の洗車キャンペーン", "6月の営業時間", "アプリをご利用いただきありがとうございます",
            "洗車機リニューアルのお知らせ", "メンテナンスのお知らせ"), openList())
        // 一覧が出たら待ち表示は消える
        MainScreen.step { !MainScreen.main.isShowWaitView() }
    }

    @Test
    fun noNoticesOnTheServerShowsTheSdkMessagesOnly() {
        // サーバーはお知らせがなければ 404 で答える
        MainScreen.open("notices.ss=[]")
        assertEquals(listOf("夏の洗車キャンペーン", "アプリをご利用いただきありがとうございます", "メンテナンスのお知らせ"), openList())
        assertTrue(MainScreen.dialogs("お知らせはありません。").isEmpty())
    }

    // ---- 2. SS での絞り込み ----

    @Test
    fun choosingAnSsInTheSelectorFiltersTheList() {
        MainScreen.open()
        Backend.call("PUT", "/api/v1/myss/change/scd", JSONObject().put("tsid", MainScreen.tsid)
            .put("otoken", AppInfomation.oneTimeToken).put("procdiv", 0).put("mysskbn", 0).put("scd", "S100002"))
        openList()
        val label = list().requireView().findViewById<TextView>(R.id.viewText)
        fun choose(name: String) {
            MainScreen.step { label.hasOnClickListeners() }
            label.performClick()
            MainScreen.step { AppHost.current is MyssSelectListActivity }
            val listView = AppHost.current!!.findViewById<ListView>(R.id.myssList)
            val position = (0 until listView.adapter.count).single {
                listView.adapter.getView(it, null, listView)!!.findViewById<TextView>(R.id.ssNameTextView).text == name
            }
            listView.performItemClick(listView.adapter.getView(position, null, listView), position, position.toLong())
            MainScreen.step { AppHost.current is MainActivity && label.text == "$name▼" }
        }

        choose("コスモ石油 大井町SS")
        assertEquals(listOf("タイヤ交換キャンペーン"), rows())
        choose("コスモ石油マーケティング")
        assertEquals(listOf("夏の洗車キャンペーン", "アプリをご利用いただきありがとうございます", "メンテナンスのお知らせ"), rows())
        choose("全て表示")
        assertEquals(6, rows().size)
    }

    // ---- 3. 一括既読 ----

    @Test
    fun readAllMarksServerNoticesAndSdkMessagesRead() {
        MainScreen.open()
        openList()
        assertEquals(5, unreadRows().size)

        list().requireView().findViewById<Button>(R.id.bulkUpdateButton).performClick()
        MainScreen.step { Braze.getInstance(app).requestContentCardsRefreshFromCache(); unreadRows().isEmpty() && rows().size == 5 }
        assertEquals(0, serverUnread())
        assertTrue(PopinfoUtils.getPopinfoAllMessages(app).all { it.read })
    }

    // ---- 4. SDK のメッセージの詳細 ----

    @Test
    fun sdkMessageDetailIsMarkedReadAndItsButtonFollowsTheCategory() {
        MainScreen.open("sdk.segments.1.values.1.is_default=true",
            "sdk.messages.0.url=\"mailto:shop@support.example?subject=%E8%B3%AA%E5%95%8F\"",
            "sdk.messages.1.url=\"https://coupon.service.example/jp.popinfo.coupon?campaign=summer\"")
        openList(5)
        fun open(title: String): NotificationDetailActivity {
            tapRow(title)
            MainScreen.step { AppHost.current is NotificationDetailActivity }
            return AppHost.current as NotificationDetailActivity
        }
        fun button(detail: NotificationDetailActivity) = detail.findViewById<Button>(R.id.urlButton)
        // HTML の本文は WebView に、既読になる
        val html = open("夏の洗車キャンペーン")
        assertEquals(View.VISIBLE, html.findViewById<WebView>(R.id.webView).visibility)
        assertTrue(PopinfoUtils.getPopinfoMessage(app, 5002)!!.read)
        // その他: SDK が URL を開く (ブラウザ)
        button(html).performClick()
        MainScreen.step { AppHost.opened.any { it.action == Intent.ACTION_VIEW } }
        assertEquals("https://click.redirect.example/c/5002", AppHost.opened.last().dataString)
        MainScreen.step { AppHost.current is MainActivity }

        // mailto: メールアプリ
        val mail = open("メンテナンスのお知らせ")
        assertTrue(AppHost.texts().contains("5月21日 2:00〜5:00 はシステムメンテナンスのため、アプリの一部機能がご利用いただけません。"))
        button(mail).performClick()
        MainScreen.step { AppHost.opened.any { it.action == Intent.ACTION_SENDTO } }
        assertEquals("shop@support.example", AppHost.opened.last().getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        mail.onBackPressed()

        // 車検・点検: カーケアタブでページを開く
        MainScreen.step { AppHost.current is MainActivity }
        button(open("車検のお見積もりができました")).performClick()
        MainScreen.step { main.viewPager.currentItem == MainActivity.CARCARE_INDEX }
        MainScreen.step { MainScreen.loaded(MainScreen.page(MainActivity.CARCARE_INDEX))?.startsWith(
            "https://cdn-carcare.service.example/v2/shaken/estimate?id=E1001&otoken=${AppInfomation.oneTimeToken}") == true }

        // クーポン: ホームタブでクーポンページを開く
        openList(5)
        button(open("アプリをご利用いただきありがとうございます")).performClick()
        MainScreen.step { homePage() != null }
        assertEquals(couponUrl("campaign=summer"), homePage())
        assertEquals(MainActivity.HOME_INDEX, main.viewPager.currentItem)
    }

    // ---- 5. サーバーのお知らせの詳細 ----

    @Test
    fun serverNoticeDetailMarksItReadOnTheServer() {
        MainScreen.open()
        openList()
        tapRow("6月の営業時間")
        MainScreen.step { AppHost.current is NotificationDetailIntecActivity }
        assertTrue(AppHost.texts().containsAll(listOf("6月の営業時間", "コスモ石油 セルフステーション品川", "2024/06/02", "6月は 6:00〜23:00 の営業となります。")))
        MainScreen.step { serverUnread() == 1 }
    }

    @Test
    fun linksInAServerNoticeOpenTheBrowserAndCouponLinksTheCouponPage() {
        MainScreen.open()
        fun detail(): NotificationDetailIntecActivity {
            val notice = NotificationInfomation("N1000010002", "6月の営業時間", "コスモ石油 セルフステーション品川", Date(), false, false,
                "<a href=\"https://www.example.com/hours\">営業時間</a>", "100001", null, null, true)
            val intent = Intent(app, NotificationDetailIntecActivity::class.java).putExtra("id", notice.id)
                .putExtra("notification", NotificationDetail().getData(notice))
            return AppHost.start(intent) as NotificationDetailIntecActivity
        }
        fun follow(activity: NotificationDetailIntecActivity, url: String) {
            val webView = activity.findViewById<WebView>(R.id.webView)
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url))
        }

        // "?" のないリンクもブラウザで開く
        val plain = detail()
        follow(plain, "https://www.example.com/hours")
        MainScreen.step { AppHost.opened.isNotEmpty() }
        assertEquals("https://www.example.com/hours", AppHost.opened.single().dataString)
        assertFalse(plain.isFinishing)
        plain.finish()

        follow(detail(), "https://coupon.service.example/jp.popinfo.coupon?campaign=june")
        MainScreen.step { homePage() != null }
        assertEquals(couponUrl("campaign=june"), homePage())
        assertEquals(MainActivity.HOME_INDEX, main.viewPager.currentItem)
    }

    // ---- 6. Braze のカードの詳細 ----

    @Test
    fun brazeCardDetailIsLaidOutFromTheExtrasAndItsButtonsLeadOnClose() {
        MainScreen.open()
        fun detail(vararg more: Pair<String, String>): NotificationDetailBrazeActivity {
            val card = NotificationInfomation("card-1", "洗車の日", "コスモ石油カーライフスクエア", Date(), false, false, "本日限定\\n洗車半額",
                "OTHER", "", "carlifesquare://refuelinghistory", false, true)
            val notification = BrazeNotificationDetail().getData(card)
            notification.extras = mapOf("button1_name" to "給油履歴を見る", "text2" to "詳しくは店頭で", "button2_name" to "問い合わせる",
                "url2" to "mailto:shop@support.example?subject=%E6%B4%97%E8%BB%8A", "text3" to "お問い合わせ: contact@support.example") + more
            return AppHost.start(Intent(app, NotificationDetailBrazeActivity::class.java).putExtra("notification", notification)) as NotificationDetailBrazeActivity
        }

        val first = detail()
        assertTrue(AppHost.texts().containsAll(listOf("洗車の日", "本日限定\n洗車半額", "給油履歴を見る", "詳しくは店頭で", "問い合わせる", "お問い合わせ: contact@support.example")))
        first.findViewById<Button>(R.id.upperButton).performClick()
        MainScreen.step { first.isDestroyed && main.viewPager.currentItem == MainActivity.HISTORY_INDEX }

        val second = detail()
        second.findViewById<Button>(R.id.middleButton).performClick()
        MainScreen.step { second.isDestroyed && AppHost.opened.any { it.action == Intent.ACTION_SENDTO } }
        assertEquals("shop@support.example", AppHost.opened.last().getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())

        // 数でない文字の大きさと、色のあとに余分な文字がある色は使わず、既定のまま出す
        detail("font_size1" to "large", "button1_color" to "#FF8800zz")
        assertTrue(AppHost.texts().containsAll(listOf("洗車の日", "本日限定\n洗車半額", "給油履歴を見る")))
    }

    // ---- 7. 2 度目の同期 ----

    @Test
    fun aMessageDeliveredAfterTheFirstSyncIsListedAndItsNotificationOpensIt() {
        MainScreen.open()
        openList()
        // 1 度目の同期の後で、代役サーバーがこの端末にメッセージを届ける (SDK がトリガーを送ったときと同じ)
        val send = URL("https://users.pushservice.example/api/3.0/trigger/send/android/lantera/${Popinfo.getPopinfoId(app)}/")
            .openConnection() as HttpURLConnection
        send.requestMethod = "POST"
        send.doOutput = true
        send.outputStream.use { it.write("{\"triggers\": [{\"info_id\": 6003}]}".toByteArray()) }
        assertTrue(send.inputStream.bufferedReader().readText().contains("\"sent\""))
        // その通知のタップで、アプリは同期してそのメッセージを開く
        Robolectric.buildService(FCMServise::class.java).create().get().onMessageReceived(RemoteMessage.Builder("100000000001@fcm.googleapis.com")
            .setData(mapOf("id" to "6003", "message" to Base64.encodeToString("洗車機は空いています。".toByteArray(), Base64.NO_WRAP))).build())
        AppHost.runFor(500)
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent.send()
        MainScreen.step(40_000) { AppHost.current is NotificationDetailActivity }
        assertTrue(AppHost.texts().containsAll(listOf("洗車機のご案内", "洗車機は空いています。")))
        // 前のメイン画面のお知らせ一覧も同じメッセージを開くので、詳細をすべて閉じる
        MainScreen.step {
            (AppHost.current as? NotificationDetailActivity)?.onBackPressed()
            AppHost.current is MainActivity
        }
        assertEquals("洗車機のご案内", openList(4).first())
    }

    // ---- 一覧の完了待ち ----

    @Test
    fun loadersPassingStaleFlagsStillShowTheList() {
        MainScreen.open()
        openList()
        // タブを移って戻ると読み直す。SDK とサーバーのお知らせを読み終えても、Braze が答えるまでは出ない
        MainScreen.tap(MainActivity.HOME_INDEX)
        MainScreen.tap(MainActivity.NOTIFICATION_INDEX)
        val fragment = list()
        MainScreen.step { fragment.notificationList.size == 5 }
        AppHost.runFor(300)
        assertEquals(emptyList<String>(), rows())
        // 2 つのローダーが互いのフラグを古い false のまま渡した後で、Braze が答える
        fragment.refresh(true, false, false)
        fragment.refresh(false, true, false)
        MainScreen.step {
            Braze.getInstance(app).requestContentCardsRefreshFromCache()
            rows().size == 5
        }
    }
}
