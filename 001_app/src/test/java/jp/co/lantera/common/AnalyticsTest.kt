package jp.co.lantera.common

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.braze.support.BrazeLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.co.lantera.AppHost
import jp.co.lantera.Backend
import jp.co.lantera.AppTestRunner
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.MainActivity
import jp.co.lantera.MainScreen
import jp.co.lantera.R
import jp.co.lantera.StubServer
import jp.co.lantera.WebViewFragment
import jp.co.lantera.ui.view.push.MyPopinfoInappMessageView
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PreferenceStore
import jp.quavalor.popinfo.sdk.SdkHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/**
 * 画面とイベントの計測 (AnalyticsManager): Firebase Analytics (代役)、popinfo SDK の trackEvent (端末に記録されるイベント)、
 * AppsFlyer と Braze (サーバーは作らないので、各 SDK が送ろうとしたものを各 SDK のデバッグログで見る)、Crashlytics (代役)。
 */
@RunWith(AppTestRunner::class)
class AnalyticsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    // 代役はプロセスの間ためるので、このテストの分だけを見る
    private var logged = 0

    @Before
    fun setUp() {
        AppHost.reset()
        StubServer.start()
        SdkHost.reset()
        ShadowLog.clear()
        BrazeLogger.logLevel = Log.VERBOSE
        AppsFlyerLib.getInstance().setDebugLog(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
        FirebaseCrashlytics.getInstance().setUserId(null)
        logged = FirebaseAnalytics.getInstance(app).loggedEvents.size
    }

    /** Firebase Analytics に記録された、このテストで名前 name のもの。 */
    private fun firebase(name: String) = FirebaseAnalytics.getInstance(app).loggedEvents.drop(logged).filter { it.name == name }.map { it.params }

    private fun screens() = firebase("screen_view").map { it.getString("screen_name") }

    /** AppsFlyer が送ろうとしたイベントの名前 (AppsFlyer のデバッグログ)。 */
    private fun appsFlyer() = ShadowLog.getLogs().filter { it.tag.startsWith("AppsFlyer") && it.msg.startsWith("******* sendTrackingWithEvent: ") }
        .map { it.msg.removePrefix("******* sendTrackingWithEvent: ") }

    /** Braze が送ろうとしたカスタムイベントのデータ (Braze のデバッグログの brazeEvents)。 */
    private fun braze() = ShadowLog.getLogs().filter { it.tag.startsWith("Braze") }
        .flatMap { Regex("\\{\"name\":\"ce\",\"data\":(\\{.*?\\}),\"time\"").findAll(it.msg).map { m -> m.groupValues[1] }.toList() }
        .distinct()

    private fun acceptDialogs() {
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
    }

    private fun agree() {
        AppHost.launch()
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        AppHost.current!!.findViewById<Button>(R.id.useButton).performClick()
    }

    // 4: スプラッシュと利用規約の画面、同意ボタンのイベントが、Firebase、SDK、AppsFlyer、Braze (対象のイベント) に届く。
    @Test
    fun screensAndEventsReachEveryService() {
        agree()
        AppHost.runFor(1000)

        assertTrue(screens().containsAll(listOf("SPLASH", "RIYOUKIYAKU")))
        assertEquals("TAP", firebase("RiyoukiyakuButton").single().getString("RIYOUKIYAKU"))
        val recorded = SdkHost.recordedEvents()
        assertTrue(recorded.map { it.first }.containsAll(listOf("SPLASH", "RIYOUKIYAKU")))
        assertTrue(recorded.contains("RiyoukiyakuButton" to "RIYOUKIYAKU=TAP"))
        assertTrue(appsFlyer().containsAll(listOf("splash", "riyoukiyaku", "riyoukiyakubutton")))
        AppHost.runUntil { braze().contains("""{"n":"RIYOUKIYAKU"}""") }
        assertFalse(braze().any { "RiyoukiyakuButton" in it })
    }

    // 4: Crashlytics は起動で収集を有効にし、SDK の popinfo ID が出た後の起動ではそれを利用者 ID にする。
    @Test
    fun crashlyticsCollectsWithThePopinfoIdOnceIssued() {
        agree()
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        assertNull(FirebaseCrashlytics.getInstance().userId)
        AppHost.runUntil {
            acceptDialogs()
            PreferenceStore.isRegistered(app)
        }

        AppHost.launch()
        assertEquals(Popinfo.getPopinfoId(app), FirebaseCrashlytics.getInstance().userId)
    }

    private fun webViewFragment(fragments: List<Fragment>): WebViewFragment? =
        fragments.filterIsInstance<WebViewFragment>().firstOrNull() ?: fragments.firstNotNullOfOrNull { webViewFragment(it.childFragmentManager.fragments) }

    // 4: Web ページが JS ブリッジで送る画面とイベント: 車検の 2 画面は位置 (なければ空) を付け、Firebase には文字と整数だけ、
    // AppsFlyer には小文字で、Braze にはそのままの値を文字で送る。
    @Test
    fun webPageScreensAndEventsFollowEachServiceRules() {
        val user = Backend.call("PUT", "/api/v1/start_app", JSONObject().put("tsid", "").put("os", 1)).getJSONObject("body")
        Backend.call("PUT", "/api/v1/myss/change/sscd", JSONObject().put("tsid", user.getString("tsid")).put("otoken", user.getString("otoken"))
            .put("procdiv", 0).put("mysskbn", 0).put("sscd", "100001"))
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, user.getString("tsid")).commit()
        AppHost.launch()
        AppHost.runUntil(40_000) { acceptDialogs(); AppHost.current is MainActivity }
        val page = webViewFragment((AppHost.current as FragmentActivity).supportFragmentManager.fragments)!!

        page.PVSet("""{"SHOWPAGE":"SHAKEN_MITSUMORI_KEKKA"}""")
        page.EVENTSet("""{"EVENTNAME":"SHAKEN_YOYAKU_KANRYOU","Plan":"Aコース","price":12000,"paid":true}""")
        AppHost.runUntil { braze().any { "SHAKEN_YOYAKU_KANRYOU" in it } }

        val screen = firebase("screen_view").single { it.getString("screen_name") == "SHAKEN_MITSUMORI_KEKKA" }
        assertEquals("", screen.getString("lat"))
        assertEquals("", screen.getString("lng"))
        val event = firebase("SHAKEN_YOYAKU_KANRYOU").single()
        assertEquals("Aコース", event.getString("Plan"))
        assertEquals(12000, event.getInt("price"))
        assertFalse(event.containsKey("paid"))
        val recorded = SdkHost.recordedEvents().toMap()
        assertEquals("lat=&lng=", recorded["SHAKEN_MITSUMORI_KEKKA"])
        assertEquals(setOf("Plan=A%E3%82%B3%E3%83%BC%E3%82%B9", "price=12000", "paid=true"), recorded["SHAKEN_YOYAKU_KANRYOU"]!!.split("&").toSet())
        assertTrue(appsFlyer().containsAll(listOf("shaken_mitsumori_kekka", "shaken_yoyaku_kanryou")))
        assertTrue(braze().contains("""{"n":"SHAKEN_MITSUMORI_KEKKA"}"""))
        val properties = JSONObject(braze().single { it.contains("SHAKEN_YOYAKU_KANRYOU") }).getJSONObject("p")
        assertEquals("12000", properties.getString("price"))
        assertEquals("true", properties.getString("paid"))
    }

    // 4: 画面のイベントが代役の持つインアプメッセージの配信条件 (お知らせの一覧) に合うと、SDK がサーバーに配信を確かめ、
    // コールバック (onInappMessageAppeared) を経てインアプメッセージの画面を開く。そのリンクのタップで、メイン画面が
    // その URL をブラウザで開く。条件に合わない画面のイベントでは何も出ない。
    @Test
    fun aScreenEventThatMeetsAnInAppConditionShowsTheMessageWhoseLinkOpens() {
        val main = MainScreen.open("inapp.conditions.0.active=true")
        MainScreen.tap(MainActivity.CARCARE_INDEX)
        AppHost.runUntil { SdkHost.recordedEvents().any { it.first == "CAR_MENU" } }
        AppHost.runFor(500)
        assertTrue(AppHost.current is MainActivity)

        main.tabLayout.getTabAt(MainActivity.NOTIFICATION_INDEX)!!.view.performClick()
        AppHost.runUntil { AppHost.current is MyPopinfoInappMessageView }
        val view = AppHost.current!!
        val webView = view.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val html = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("洗車キャンペーン"))

        val link = Regex("href=\"([^\"]+)\"").find(html)!!.groupValues[1]
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link)
        AppHost.runUntil { AppHost.opened.any { it.action == Intent.ACTION_VIEW && it.dataString!!.startsWith("https://cdn.service.example/html/campaign.html") } }
        assertTrue(view.isFinishing)
    }
}
