package jp.quavalor.popinfo.sdk

import android.content.Intent
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.R
import jp.co.lantera.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** ジョブ 5: SDK の画面 (メッセージ表示と一覧、ポップアップ、設定画面、セグメント設定フォーム)。 */
@RunWith(AppTestRunner::class)
class SdkScreensTest {
    private val context get() = SdkHost.context

    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        StubServer.start()
    }

    @Test
    fun theSettingsScreenSendsThePushToggleToTheServer() {
        val popinfoId = SdkHost.registerThroughFirstStart()
        // アプリの設定メニュー「お知らせ設定」が開く画面
        val settings = AppHost.start(Intent(context, PopinfoSettings::class.java)) as PopinfoSettings
        val list = settings.findViewById<ListView>(android.R.id.list)
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.key == "popinfo_enabled" }
        val toggle = list.adapter.getItem(position) as CheckBoxPreference
        assertTrue(toggle.isChecked)

        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        AppHost.runUntil { !toggle.isChecked }
        assertFalse(PopinfoSettingUtils.isPushEnabled(context))
        assertFalse(SdkHost.serverStatus(popinfoId).getJSONObject("result").getBoolean("push_enabled"))
    }

    @Test
    fun theMessageViewFetchesTheMessageAndLeadsToItsList() {
        SdkHost.registerThroughFirstStart()
        // 通知のタップで SDK が開く画面 (まだ履歴にないメッセージは info/list から取る)
        val view = AppHost.start(Intent(context, PopinfoMessageView::class.java).putExtra("id", "5001").putExtra("src", "_notification"))
        AppHost.runUntil { "アプリをご利用いただきありがとうございます" in AppHost.texts() }
        assertTrue("お得なクーポンやお知らせをお届けします。" in AppHost.texts())

        // 「一覧へ」: 同じカテゴリのメッセージの一覧。行のタップでそのメッセージを開く
        view.findViewById<View>(R.id.goto_list).performClick()
        AppHost.runUntil { AppHost.current is PopinfoList }
        assertTrue(AppHost.texts().containsAll(listOf("アプリをご利用いただきありがとうございます", "メンテナンスのお知らせ")))
        assertFalse("夏の洗車キャンペーン" in AppHost.texts())
        val list = AppHost.current!!.findViewById<ListView>(android.R.id.list)
        list.performItemClick(list.getChildAt(1), 1, list.adapter.getItemId(1))
        AppHost.runUntil { AppHost.current is PopinfoMessageView && "メンテナンスのお知らせ" in AppHost.texts() }
    }

    @Test
    fun thePopupShowsThePushAndOpensTheMessage() {
        SdkHost.registerThroughFirstStart()
        val message = Base64.encodeToString("夏の洗車キャンペーン開催中".toByteArray(), Base64.NO_WRAP)
        val popup = AppHost.start(Intent(context, PopinfoPopup::class.java).putExtra("id", "5002").putExtra("message", message))
        assertTrue("夏の洗車キャンペーン開催中" in AppHost.texts())

        popup.findViewById<View>(R.id.show).performClick()
        AppHost.runUntil { AppHost.current is PopinfoMessageView && "夏の洗車キャンペーン" in AppHost.texts() }
        assertTrue(popup.isFinishing)
        assertTrue(("_S.push.open" to "id=5002&src=popup") in SdkHost.recordedEvents())
    }

    @Test
    fun theSegmentFormShowsTheUsersSegments() {
        val popinfoId = SdkHost.registerThroughFirstStart()
        // Popinfo.showSegmentSettings が開く画面: サーバーのフォームを取ってきて表示する
        val form = AppHost.start(Intent(context, PopinfoWebView::class.java))
        val webView = form.findViewById<WebView>(R.id.webView1)
        AppHost.runUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        val loaded = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("https://users.sdk-service.example/api/3.0/users/segment_form/android/$popinfoId/", loaded.baseUrl)
        assertTrue("value=\"102\" checked" in loaded.data)
        assertTrue("value=\"101\">" in loaded.data)
    }
}
