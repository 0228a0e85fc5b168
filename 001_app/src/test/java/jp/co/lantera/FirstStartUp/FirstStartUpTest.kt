package jp.co.lantera.FirstStartUp

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.Backend
import jp.co.lantera.MainActivity
import jp.co.lantera.MainApplication
import jp.co.lantera.MainScreen
import jp.co.lantera.R
import jp.co.lantera.StubServer
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.appsFlyerEvent
import jp.co.lantera.common.firstRunKey
import jp.quavalor.popinfo.sdk.Popinfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ENVIRONMENT

@RunWith(AppTestRunner::class)
class FirstStartUpTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.reset()
        Backend.forgetSdkPreferences()
    }

    /** 開いたメイン画面を閉じる (その通信の答えが次のテストの画面にダイアログを出さないように)。 */
    @After
    fun tearDown() = MainScreen.finishAll()

    private fun open(): FirstStartUpActivity =
        AppHost.start(Intent(context, FirstStartUpActivity::class.java)) as FirstStartUpActivity

    private fun shown(activity: FirstStartUpActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun page(activity: FirstStartUpActivity) = shown(activity) as? WebViewFragment

    private fun url(fragment: WebViewFragment) = shadowOf(fragment.webView).lastLoadedUrl

    /** ページの JavaScript が呼ぶブリッジ (addJavascriptInterface で "Android" として渡されたもの)。 */
    private fun bridge(fragment: WebViewFragment) = shadowOf(fragment.webView).getJavascriptInterface("Android") as WebViewFragment

    /** 出ているダイアログのうち、この文言のもの (SDK の同意ダイアログなど、ほかのものは見ない)。 */
    private fun dialog(message: String): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && shadowOf(it).message?.toString() == message }

    /** AppsFlyer のコンバージョンデータ (マイSSコード、なければ "") が届いたことを、MainApplication がするように伝える。 */
    private fun appsFlyerDelivers(code: String) {
        MainApplication.shared.appFlyerMySS = code
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(appsFlyerEvent))
    }

    /** 「同意して利用を開始する」を押し、位置情報の許可を求められたら許可する。 */
    private fun useAndAllowLocation(activity: FirstStartUpActivity) {
        activity.findViewById<Button>(R.id.useButton).performClick()
        AppHost.runUntil { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    @Test
    fun termsAndPrivacyOpenInTheBrowser() {
        StubServer.start()
        val activity = open()
        activity.findViewById<Button>(R.id.agreementButton).performClick()
        activity.findViewById<Button>(R.id.privacyButton).performClick()
        AppHost.runUntil { AppHost.opened.size == 2 }
        assertEquals(setOf("${ENVIRONMENT.getWebviewDomain_2()}/terms_of_use.html", "${ENVIRONMENT.getWebviewDomain_2()}/privacy_policy.html"),
            AppHost.opened.map { it.dataString }.toSet())
        assertTrue(AppHost.opened.all { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun useRegistersTheUserWhoPicksMySSOnTheMap() {
        StubServer.start()
        AppHost.launch()
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        val activity = AppHost.current as FirstStartUpActivity
        appsFlyerDelivers("")
        useAndAllowLocation(activity)

        // 情報引き継ぎのページ: サーバーが出した tsid とワンタイムトークンで開く
        AppHost.runUntil { page(activity) != null }
        val takeOver = page(activity)!!
        val tsid = AppInfomation.tsid!!
        assertEquals("${ENVIRONMENT.getTheCardDomain()}/BCL0203.aspx?tsid=$tsid&ot=${AppInfomation.oneTimeToken}&frm=first", url(takeOver))
        // ページが戻るボタンを出させる (ヘッダーはアクティビティにある)
        AppHost.runFor(300)
        assertTrue(activity.navigationBar.isBackButtonHidden())
        bridge(takeOver).displayBack(false)
        AppHost.runUntil { !activity.navigationBar.isBackButtonHidden() }

        // 引き継ぎなしで進むと SS 地図 (位置情報あり) になり、SS を選ぶと登録完了
        bridge(takeOver).firstflow()
        AppHost.runUntil { page(activity).let { it != null && it !== takeOver } }
        val map = page(activity)!!
        assertEquals(WebViewFragment.myssSettingURL(2), url(map))
        bridge(map).MYSSSet("S100001,0")
        AppHost.runUntil { shown(activity) is SSIDFinishFragment }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(firstRunKey, false))

        activity.findViewById<Button>(R.id.openMainButton).performClick()
        AppHost.runUntil { AppHost.current is MainActivity }
        // サーバーには SDK の ID とマイSS が残っている
        val (start, info) = Backend.user(tsid)
        assertEquals(1, start.getInt("myssstatus"))
        assertEquals(Popinfo.getPopinfoId(context), info.getJSONObject("id").getString("popinfoId"))
    }

    @Test
    fun appsFlyerMySSCodeIsRegisteredWithoutTheMap() {
        StubServer.start()
        val activity = open()
        appsFlyerDelivers("100003")
        useAndAllowLocation(activity)
        AppHost.runUntil { shown(activity) is SSIDFinishFragment }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(firstRunKey, false))
        assertEquals(1, Backend.user(AppInfomation.tsid!!).first.getInt("myssstatus"))
    }

    @Test
    fun unknownAppsFlyerCodeShowsTheErrorThenTheMap() {
        StubServer.start()
        val activity = open()
        appsFlyerDelivers("999999")
        useAndAllowLocation(activity)
        val message = "地図または都道府県から、\n他のSSを選択してください。"
        AppHost.runUntil { dialog(message) != null }
        dialog(message)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { page(activity) != null }
        assertEquals(WebViewFragment.myssSettingURL(2), url(page(activity)!!))
        assertEquals(0, Backend.user(AppInfomation.tsid!!).first.getInt("myssstatus"))
    }

    @Test
    fun mapChoiceTheServerRefusesAsksToChooseAgain() {
        StubServer.start()
        val tsid = Backend.registerUser()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tsid", tsid).commit()
        AppHost.launch()
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        val activity = AppHost.current as FirstStartUpActivity
        val map = page(activity)!!
        assertEquals(WebViewFragment.myssSettingURL(3), url(map))
        bridge(map).MYSSSet("S999999,0")
        val message = "マイSS登録が失敗しました。お手数ですが、再度SS選択をお願い致します。"
        AppHost.runUntil { dialog(message) != null }
        map.webView.loadUrl("about:blank") // 地図のページは選んだ SS の先へ進んでいる
        dialog(message)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { url(map) == WebViewFragment.myssSettingURL(3) }
        assertTrue(shown(activity) === map)
        assertEquals(0, Backend.user(tsid).first.getInt("myssstatus"))
    }

    @Test
    fun maintenanceDuringStartUpEndsTheScreen() {
        StubServer.start("app.maintenance=true")
        val activity = open()
        activity.findViewById<Button>(R.id.useButton).performClick()
        val message = "ただいまメンテナンス中です。しばらくしてから再度お試しください。"
        AppHost.runUntil { dialog(message) != null }
        assertFalse(activity.isFinishing)
        dialog(message)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { activity.isFinishing }
    }
}
