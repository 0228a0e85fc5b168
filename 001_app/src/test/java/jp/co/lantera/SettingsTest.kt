package jp.co.lantera

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.lantera.Home.SettingFragment
import jp.co.lantera.Notification.NotificationListFragment
import androidx.preference.PreferenceManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.OneTimeTokenPreferenceKey
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.firstRunKey
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * 設定画面 (SettingFragment): お知らせ一覧・ホーム・カーケアの設定ボタンから開き、users/info の答えでメニューを出す
 * (引き継ぎ済みならメニューを出さず終了)。各メニューは外のページ・メール・SDK の設定画面・バージョン情報を開く。
 */
@RunWith(AppTestRunner::class)
class SettingsTest {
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

    private fun menu(tab: Int): ViewGroup? = (MainScreen.top(tab) as? SettingFragment)?.view
        ?.takeIf { it.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }?.findViewById(R.id.menuList)

    private fun labels(list: ViewGroup) = (0 until list.childCount).map { list.getChildAt(it) }
        .mapNotNull { (it.findViewById<TextView>(R.id.cellName) ?: it.findViewById(R.id.sectionName))?.text?.toString() }

    /** 触れる (触れたときに動くボタン)。 */
    private fun touch(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    }

    @Test
    fun settingsFromTheNotificationListOpenEachMenuItem() {
        MainScreen.open()
        // SDK の ID を持って起動し直した利用者
        MainScreen.finishAll()
        AppHost.launch()
        MainScreen.step { AppHost.current is MainActivity && main.viewPager.getHomeFragment()?.view != null }
        val id = Popinfo.getPopinfoId(app)!!

        MainScreen.tap(MainActivity.NOTIFICATION_INDEX)
        val list = { MainScreen.top(MainActivity.NOTIFICATION_INDEX) as NotificationListFragment }
        MainScreen.step { list().homeAPI != null }
        list().requireView().findViewById<View>(R.id.configImage).performClick()
        MainScreen.step { menu(MainActivity.NOTIFICATION_INDEX) != null }
        val menu = menu(MainActivity.NOTIFICATION_INDEX)!!
        // RELEASE では tsid の項目はない
        assertEquals(listOf("その他", "ユーザーサポートサイト", "よくあるご質問", "問い合わせ", "規約類", "プライバシーポリシー",
            "お知らせ設定", "バージョン情報"), labels(menu))

        fun tap(label: String): Intent {
            AppHost.opened.clear()
            (0 until menu.childCount).map { menu.getChildAt(it) }
                .single { it.findViewById<TextView>(R.id.cellName)?.text == label }.performClick()
            MainScreen.step { AppHost.opened.isNotEmpty() }
            return AppHost.opened.single()
        }
        assertEquals("https://info.service.example/news", tap("ユーザーサポートサイト").dataString)
        assertEquals("https://info.service.example/faq?popinfo_id=$id", tap("よくあるご質問").dataString)
        assertEquals("https://cdn.service.example/html/terms_of_use.html", tap("規約類").dataString)
        assertEquals("https://cdn.service.example/html/privacy_policy.html", tap("プライバシーポリシー").dataString)
        val mail = tap("問い合わせ")
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("inquiry@support.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("カーライフスクエアアプリ問い合わせメール", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("[ お客様コード(*編集しないで下さい) ]：$id\n"))
        assertEquals(listOf("MOVED_SUPPORT", "MOVED_FAQ", "MOVED_RIYOKIYAKU", "MOVED_PRIVACY", "MOVED_MAIL"),
            MainScreen.analytics().filter { it.name == "MypageButton" }.map { it.params.keySet().single() })

        // お知らせ設定は SDK の設定画面
        val cells = (0 until menu.childCount).map { menu.getChildAt(it) }
        cells.single { it.findViewById<TextView>(R.id.cellName)?.text == "お知らせ設定" }.performClick()
        MainScreen.step { AppHost.current is PopinfoSettings }
        AppHost.current!!.finish()
        MainScreen.step { AppHost.current is MainActivity }

        // バージョン情報は同じタブに重ね、戻ると設定に戻る (再開でまた users/info を聞いてメニューを出す)
        menu(MainActivity.NOTIFICATION_INDEX)!!.let { m -> (0 until m.childCount).map { m.getChildAt(it) } }
            .single { it.findViewById<TextView>(R.id.cellName)?.text == "バージョン情報" }.performClick()
        MainScreen.step { MainScreen.top(MainActivity.NOTIFICATION_INDEX) is VersionInfomationFragment }
        val version = MainScreen.top(MainActivity.NOTIFICATION_INDEX)!!.requireView()
        assertEquals("version  8.0.1", version.findViewById<TextView>(R.id.version).text)
        touch(version.findViewById(R.id.backButton))
        MainScreen.step { menu(MainActivity.NOTIFICATION_INDEX) != null }
    }

    @Test
    fun takenOverUserGetsTheMessageInsteadOfTheMenu() {
        // スプラッシュを通った後に、別の端末で引き継ぎが済んだ利用者 (スプラッシュが残す状態でメイン画面を開く)
        StubServer.start("app.new_user.take_over=\"1\"")
        val tsid = Backend.registerUser(bestScd = "S100001")
        val otoken = Backend.user(tsid).first.getString("otoken")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, tsid)
            .putString(OneTimeTokenPreferenceKey, otoken).commit()
        AppInfomation.tsid = tsid
        AppInfomation.oneTimeToken = otoken
        val activity = MainScreen.reopen()
        val message = app.getString(R.string.message_take_over)
        // ホームも確認して知らせる。そのあとホームの設定ボタンから設定を開く
        MainScreen.step { MainScreen.dialogs(message).isNotEmpty() }
        AppHost.runFor(1000)
        val shown = MainScreen.dialogs(message).size
        touch(main.viewPager.getHomeFragment()!!.requireView().findViewById(R.id.configImage))
        MainScreen.step { MainScreen.top(MainActivity.HOME_INDEX) is SettingFragment && MainScreen.dialogs(message).size > shown }
        AppHost.runFor(1000)
        assertNull(menu(MainActivity.HOME_INDEX))

        MainScreen.dialogs(message).last().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MainScreen.step { activity.isDestroyed }
    }
}
