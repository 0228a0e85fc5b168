package jp.co.lantera.Push

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Button
import androidx.preference.PreferenceManager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.MainActivity
import jp.co.lantera.MainScreen
import jp.co.lantera.Notification.NotificationDetailActivity
import jp.co.lantera.Notification.NotificationDetailIntecActivity
import jp.co.lantera.R
import jp.co.lantera.SplashActivity
import jp.co.lantera.StubServer
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.popinfoMessageID
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PreferenceStore
import jp.quavalor.popinfo.sdk.SdkHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * プッシュ: FCM のトークンとメッセージ (FCMServise)、popinfo SDK のコールバック (PopInfoCallBack) と
 * ポップアップ (CustomPopinfoPopup)、開かれた Braze のプッシュ (BrazeBroadcastReceiver)。
 * サービスはホストが作り、Firebase のライブラリが呼ぶコールバックを呼ぶ。通知のタップは通知の contentIntent を送る。
 */
@RunWith(AppTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)

    @Before
    fun setUp() {
        AppHost.reset()
        StubServer.start()
        SdkHost.reset()
        FCMServise.INFO_SET.clear()
    }

    private fun fcm() = Robolectric.buildService(FCMServise::class.java).create().get()

    private fun push(vararg data: Pair<String, String>) =
        fcm().onMessageReceived(RemoteMessage.Builder("100000000001@fcm.googleapis.com").setData(mapOf(*data)).build())

    private fun base64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    /** SDK の許諾ダイアログ (とアプリのエラーダイアログ) を OK で閉じる。 */
    private fun acceptDialogs() {
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
    }

    private fun request(method: String, url: String, body: JSONObject? = null, headers: Map<String, String> = emptyMap()): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject((connection.errorStream ?: connection.inputStream).bufferedReader().readText())
    }

    /** 初回起動を終えた利用者 (サーバーが知る tsid、マイSS 100001) のアプリを起動し、メイン画面で SDK の登録を済ませる。 */
    private fun onMainScreen() {
        val func = "https://api-func.service.example/api/v1"
        val user = request("PUT", "$func/start_app", JSONObject().put("tsid", "").put("os", 1)).getJSONObject("body")
        request("PUT", "$func/myss/change/sscd", JSONObject().put("tsid", user.getString("tsid")).put("otoken", user.getString("otoken"))
            .put("procdiv", 0).put("mysskbn", 0).put("sscd", "100001"))
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, user.getString("tsid")).commit()
        AppHost.launch()
        AppHost.runUntil(40_000) {
            acceptDialogs()
            AppHost.current is MainActivity && Popinfo.getPopinfoId(app) != null
        }
    }

    /** 通知をタップする (通知の contentIntent を送る)。 */
    private fun tap(notification: Notification) = notification.contentIntent.send()

    private fun notificationTitled(title: String) = notifications.allNotifications.single { shadowOf(it).contentTitle == title }

    // 1 (onNewToken) と 3 (onTokenRegistered): 初回起動の同意は SDK がトークンを登録し終えるのを待って先へ進む。
    @Test
    fun fcmTokenIsRegisteredAndTheFirstStartGoesOn() {
        AppHost.launch()
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        fcm().onNewToken("fcm-token-1")
        AppHost.current!!.findViewById<Button>(R.id.useButton).performClick()
        AppHost.runUntil {
            acceptDialogs()
            AppInfomation.tsid != null
        }

        val popinfoId = Popinfo.getPopinfoId(app)!!
        val status = request("GET", "https://users.sdk-service.example/api/3.0/users/status/android/$popinfoId/?fields=token")
        assertEquals("fcm-token-1", status.getJSONObject("result").getString("token"))
        val info = request("GET", "https://api-func.service.example/api/v1/users/info/",
            headers = mapOf("APP-USERS-INTEC-TSID" to AppInfomation.tsid!!, "APP-USERS-INTEC-OTOKEN" to AppInfomation.oneTimeToken!!))
        assertEquals(popinfoId, info.getJSONObject("body").getJSONObject("id").getString("popinfoId"))
    }

    // 1 (SDK へ) と 3: popinfo のメッセージはアプリのチャンネルの通知になり、タップでアプリがそのメッセージを開く。
    @Test
    fun popinfoPushIsNotifiedOnTheAppChannelAndATapOpensIt() {
        onMainScreen()
        push("id" to "5001", "message" to base64("お得なクーポンやお知らせをお届けします。"))
        AppHost.runFor(500)

        val notification = notificationTitled("CarlifeSquare")
        assertEquals("carlifesquare_notification", notification.channelId)
        assertEquals("CarlifeSquare", manager.getNotificationChannel("carlifesquare_notification")!!.name)
        assertEquals("お得なクーポンやお知らせをお届けします。", shadowOf(notification).contentText)
        tap(notification)
        AppHost.runUntil(40_000) { AppHost.current is SplashActivity }
        assertEquals(5001L, AppHost.current!!.intent.getLongExtra(popinfoMessageID, -1))
        AppHost.runUntil(40_000) { AppHost.current is NotificationDetailActivity }
        assertTrue(AppHost.texts().contains("アプリをご利用いただきありがとうございます"))

        // アプリを閉じていても (スプラッシュからメイン画面を作り直して) 開く
        tapWithTheAppClosed(notification)
        AppHost.runUntil(40_000) { AppHost.current is NotificationDetailActivity }
        assertTrue(AppHost.texts().contains("アプリをご利用いただきありがとうございます"))
    }

    /** 画面をすべて閉じてから通知をタップする。 */
    private fun tapWithTheAppClosed(notification: Notification) {
        MainScreen.finishAll()
        tap(notification)
    }

    // 1 (has_detail=false): 詳細のないメッセージは NoDetailInfo として覚えられ、タップでお知らせ一覧の該当のお知らせが開く。
    @Test
    fun pushWithoutDetailOpensItsNoticeFromTheList() {
        onMainScreen()
        push("id" to "7001", "has_detail" to "false", "_infocd" to "N1000010001", "_sscd" to "100001", "message" to base64("洗車機のお知らせ"))
        AppHost.runFor(500)

        tap(notificationTitled("CarlifeSquare"))
        AppHost.runUntil(40_000) { AppHost.current is NotificationDetailIntecActivity }
        assertTrue(AppHost.texts().contains("洗車機リニューアルのお知らせ"))

        tapWithTheAppClosed(notificationTitled("CarlifeSquare"))
        AppHost.runUntil(40_000) { AppHost.current is NotificationDetailIntecActivity }
        assertTrue(AppHost.texts().contains("洗車機リニューアルのお知らせ"))

        // タップで開いた画面を、メッセージの同期が答える前に閉じても落ちない
        StubServer.hold {
            MainScreen.reopen(messageId = 7001)
            // 端末ではサービスは別スレッドで動く: ここでは画面が閉じるのを止めないよう、画面が起動したものは動かさない
            while (shadowOf(app).nextStartedService != null) Unit
            MainScreen.finishAll()
        }
        AppHost.runFor(2000)
    }

    // 1 (Braze): Braze のプッシュは Braze が通知し、popinfo には渡らない。
    @Test
    fun brazePushIsShownByBrazeOnly() {
        onMainScreen()
        push("_ab" to "true", "t" to "洗車の日", "a" to "本日限定で洗車が半額です", "id" to "7002", "has_detail" to "false", "_infocd" to "X", "_sscd" to "Y")
        AppHost.runFor(1000)

        val notification = notifications.allNotifications.single()
        assertEquals("洗車の日", shadowOf(notification).contentTitle)
        assertEquals("本日限定で洗車が半額です", shadowOf(notification).contentText)
        assertTrue(FCMServise.INFO_SET.isEmpty())
        assertTrue(AppHost.current is MainActivity)
    }

    // 2: Web のリンクを持つ Braze のプッシュを開くと、アプリがメイン画面まで起動し、その上でブラウザが開く。
    @Test
    fun openedBrazePushWithWebLinkOpensTheBrowserOverTheApp() {
        onMainScreen()
        push("_ab" to "true", "t" to "キャンペーン", "a" to "詳しくはこちら", "uri" to "https://www.example.com/campaign")
        AppHost.runFor(500)
        tap(notificationTitled("キャンペーン"))
        AppHost.runUntil(40_000) { AppHost.opened.isNotEmpty() }

        assertTrue(AppHost.current is MainActivity)
        assertEquals(Intent.ACTION_VIEW, AppHost.opened.single().action)
        assertEquals(Uri.parse("https://www.example.com/campaign"), AppHost.opened.single().data)
    }

    // 2: メールのリンクはメール作成を開き、リンクのないプッシュはお知らせタブを開く。
    @Test
    fun openedBrazePushWithMailLinkOrNoLink() {
        onMainScreen()
        push("_ab" to "true", "t" to "お問い合わせ", "a" to "ご意見をお寄せください", "uri" to "mailto:support@example.com")
        AppHost.runFor(500)
        tap(notificationTitled("お問い合わせ"))
        AppHost.runUntil(40_000) { AppHost.opened.isNotEmpty() }
        assertEquals(Intent.ACTION_SENDTO, AppHost.opened.single().action)
        assertEquals(Uri.parse("mailto:support@example.com"), AppHost.opened.single().data)

        val before = AppHost.current
        push("_ab" to "true", "t" to "お知らせ", "a" to "新しいお知らせがあります")
        AppHost.runFor(500)
        tap(notificationTitled("お知らせ"))
        AppHost.runUntil(40_000) { AppHost.current is MainActivity && AppHost.current !== before }
        AppHost.runFor(500)
        assertEquals(MainActivity.NOTIFICATION_INDEX, AppHost.current!!.findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
        assertEquals(1, AppHost.opened.size)
    }

    /** ポップアップの「見る」を押し、ポップアップが開くアプリの画面のインテントを返す。 */
    private fun showFromPopup(): Intent {
        AppHost.runUntil { AppHost.current is CustomPopinfoPopup }
        AppHost.current!!.findViewById<Button>(R.id.show).performClick()
        return shadowOf(app).peekNextStartedActivity()
    }

    // 3: ポップアップの「見る」は、ワンタイムトークンがあればメイン画面をそのメッセージで開き、メッセージが表示される。
    @Test
    fun popupShowOpensTheMainScreenWithTheMessage() {
        onMainScreen()
        push("id" to "5001", "message" to base64("お得なクーポンやお知らせをお届けします。"))
        val opened = showFromPopup()

        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals(5001L, opened.getLongExtra(popinfoMessageID, -1))
        AppHost.runUntil(40_000) { AppHost.current is NotificationDetailActivity }
        assertTrue(AppHost.texts().contains("アプリをご利用いただきありがとうございます"))
    }

    // 3: ワンタイムトークンをまだ持たない (初回起動でアプリのサーバーがメンテナンス中だった) ときは、「見る」はスプラッシュから開く。
    @Test
    fun popupShowWithoutOneTimeTokenStartsFromSplash() {
        AppHost.launch()
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        StubServer.start("app.maintenance=true")
        AppHost.current!!.findViewById<Button>(R.id.useButton).performClick()
        AppHost.runUntil {
            acceptDialogs()
            PreferenceStore.isRegistered(app)
        }
        push("id" to "5002", "message" to base64("夏の洗車キャンペーン"))
        val opened = showFromPopup()

        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals(5002L, opened.getLongExtra(popinfoMessageID, -1))
    }
}
