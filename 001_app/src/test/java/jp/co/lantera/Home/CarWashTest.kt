package jp.co.lantera.Home

import android.app.Activity
import android.app.AlertDialog
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import jp.co.lantera.AppHost
import jp.co.lantera.Backend.call
import jp.co.lantera.AppTestRunner
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.RegistSelectActivity
import jp.co.lantera.StubServer
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.InitialBenefitsShowFlagKey
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.authID
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.homeApiDataName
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
import org.robolectric.shadows.ShadowDialog
import unnamed.ENVIRONMENT

/**
 * 洗車: ホームタブの洗車カード (ログインとカードの状態、メール登録、お試し、履歴、残高更新、カード発行)、
 * 初回特典のチャージ、洗車QR画面。初回起動を終えた利用者をランチャーから起動し、代役サーバーのカードを使う。
 */
@RunWith(AppTestRunner::class)
class CarWashTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        AppHost.reset()
    }

    // ---- 代役サーバーとアプリの状態 ----

    private lateinit var tsid: String
    private lateinit var authId: String
    private lateinit var qrCode: String

    /** 代役サーバーを user の設定と settings で起動し、マイSS を選んで初回起動を終えた利用者をアプリに残す。 */
    private fun finishedFirstStartUp(ss: String, vararg user: Pair<String, String>, settings: List<String> = emptyList()) {
        StubServer.start(*(user.map { (k, v) -> "app.new_user.$k=\"$v\"" } + settings).toTypedArray())
        val body = call("PUT", "/api/v1/start_app", JSONObject().put("tsid", "").put("os", 1)).getJSONObject("body")
        tsid = body.getString("tsid")
        val token = body.getString("otoken")
        call("PUT", "/api/v1/myss/change/sscd", JSONObject().put("tsid", tsid).put("otoken", token)
            .put("procdiv", 0).put("mysskbn", 0).put("sscd", ss))
        val id = call("GET", "/api/v1/users/info/", headers = mapOf("APP-USERS-INTEC-TSID" to tsid,
            "APP-USERS-INTEC-OTOKEN" to token)).getJSONObject("body").getJSONObject("id")
        authId = id.getString("authid")
        qrCode = id.getString("qr_code")
        prefs.edit().putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, tsid).commit()
    }

    /** 洗車カードを発行する (メールでカードを受け取ったのと同じ)。 */
    private fun issueCard(ss: String = "100001"): JSONObject =
        call("POST", "/api/v1/carwash/ss/$ss/prepaidCards", JSONObject(), mapOf("APP-USERS-AUTH-ID" to authId)).getJSONObject("body")

    /** お試し分をチャージする (別の端末でしたのと同じ)。 */
    private fun chargeTrial(card: JSONObject, ss: String = "100001") {
        call("POST", "/api/v1/carwash/ss/$ss/prepaidCards/initialBenefitCharge", JSONObject()
            .put("card_no", card.getString("card_no")).put("pin_cd", card.getString("pin_cd")).put("charge_value_amount", 1000),
            mapOf("APP-USERS-AUTH-ID" to authId))
    }

    private val main get() = AppHost.current as? MainActivity
    private fun home() = main?.viewPager?.getHomeFragment()
    private fun <T : View> homeView(id: Int): T = home()!!.requireView().findViewById(id)
    private fun texts() = AppHost.texts()

    /** ランチャーから起動し、ホームの洗車カードの表示が済むまで進める。 */
    private fun openHome() {
        AppHost.current?.finish()
        AppHost.launch()
        AppHost.runUntil { home()?.view?.findViewById<View>(R.id.carWashInService)?.visibility == View.VISIBLE }
    }

    /** ホームタブのスタックの一番上 (タップで開いたページ)。 */
    private fun topOfHomeTab() = main!!.viewPager.currentFragment(MainActivity.HOME_INDEX)!!.childFragmentManager.findFragmentById(R.id.root_frame)

    /** 表示中の初回特典ダイアログ。 */
    private fun initialBenefits() = main?.supportFragmentManager?.fragments
        ?.filterIsInstance<InitialBenefitsDialogFragment>()?.firstOrNull()?.dialog?.takeIf { it.isShowing }

    // ---- 1. 洗車カード ----

    @Test
    fun loggedOutUserSeesTheTrialAndRegistersByMail() {
        finishedFirstStartUp("100002", "the_card" to "100")
        openHome()
        AppHost.runUntil { "〈お試し〉残高1,000円分" in texts() }
        assertTrue(texts().contains("手洗い・機械洗車、ドライブスルー洗車　対応店舗"))
        assertFalse(texts().contains("メールでカードを受け取ってご利用ください"))

        // メールでカードを受け取る → 登録選択 → メールアドレス登録のページがホームタブに開く
        homeView<View>(R.id.cardButton).performClick()
        AppHost.runUntil { AppHost.current is RegistSelectActivity }
        AppHost.current!!.findViewById<View>(R.id.registerButton).performClick()
        AppHost.runUntil { AppHost.current is MainActivity && topOfHomeTab() is WebViewFragment }
        assertEquals("${ENVIRONMENT.getTheCardDomain()}/BCL0204.aspx?tsid=$tsid&ot=${AppInfomation.oneTimeToken}&frm=carwash",
            (topOfHomeTab() as WebViewFragment).firstUrl)
    }

    @Test
    fun trialIssuesTheCardAndChargesTheInitialBenefit() {
        finishedFirstStartUp("100001", "the_card" to "100", "login" to "1")
        openHome()
        AppHost.runUntil { "残高 0円分" in texts() }
        assertTrue(texts().containsAll(listOf("まずはお試し分をお受け取りください。", "お試し分を受け取る")))

        homeView<View>(R.id.trialButton).performClick()
        AppHost.runUntil { initialBenefits() != null }
        val dialog = initialBenefits()!!
        assertEquals("お試し1,000円分を「コスモ石油 セルフステーション品川」で使いはじめますか？", dialog.findViewById<TextView>(R.id.ssText).text)
        dialog.findViewById<View>(R.id.useButton).performClick()

        // カードが発行され、お試し分がチャージされた残高に更新される
        AppHost.runUntil { "残高 1,000円分" in texts() }
        assertFalse("お試し分を受け取る" in texts())
        assertEquals(View.VISIBLE, homeView<View>(R.id.historyChargeButton).visibility)
        openHome()
        AppHost.runUntil { "残高 1,000円分" in texts() }
    }

    @Test
    fun updateRefreshesTheBalanceAndHistoryOpensItsPage() {
        finishedFirstStartUp("100001", "the_card" to "100", "login" to "1")
        val card = issueCard()
        prefs.edit().putBoolean(InitialBenefitsShowFlagKey, true).commit()
        openHome()
        AppHost.runUntil { "残高 0円分" in texts() }

        // 別の端末でチャージした後、更新ボタンで残高を読み直す
        chargeTrial(card)
        homeView<View>(R.id.updateButton).performClick()
        AppHost.runUntil { "残高 1,000円分" in texts() }
        assertTrue(texts().any { it.matches(Regex("[0-9]{4}/[0-9]{2}/[0-9]{2}まで利用可能な残高があります")) })

        val parameters = "?tsid=$tsid&otoken=${AppInfomation.oneTimeToken}&popinfoid=${AppInfomation.popinfoID}" +
                "&authid=$authId&ss_code=100001&card_no=${card.getString("card_no")}&pin_cd=${card.getString("pin_cd")}"
        homeView<View>(R.id.historyChargeButton).performClick()
        AppHost.runUntil { topOfHomeTab() is WebViewFragment }
        assertEquals("${ENVIRONMENT.getWebViewCarWashDomain()}/carwash/v1/history/$parameters", (topOfHomeTab() as WebViewFragment).firstUrl)

        // 洗車ガイドのページにもカードが渡る
        main!!.onBackPressed()
        // 戻ったホームは作り直され、洗車情報を読み直してからガイドにカードが渡る
        AppHost.runUntil { (topOfHomeTab() as? HomeFragment)?.guide?.let { it.authId == authId && it.pinCd.isNotEmpty() } == true }
        homeView<View>(R.id.faq).performClick()
        AppHost.runUntil { topOfHomeTab() is WebViewFragment }
        assertEquals("${ENVIRONMENT.getWebViewCarWashDomain()}/carwash/userguide/qa$parameters", (topOfHomeTab() as WebViewFragment).firstUrl)
    }

    @Test
    fun discontinuedChargeDisablesTheTrial() {
        finishedFirstStartUp("100001", "the_card" to "100", "login" to "1", settings = listOf("app.carwash.charge_discontinued=1"))
        openHome()
        AppHost.runUntil { "残高 0円分" in texts() && "閉じる" in texts() }
        assertTrue("現在チャージを中止しています" in texts())
        assertFalse(homeView<View>(R.id.trialButton).isEnabled)

        // オンボーディングを閉じても初回特典ダイアログは出ない
        main!!.findViewById<View>(R.id.closeButton).performClick()
        AppHost.runFor(1000)
        assertNull(initialBenefits())
    }

    // ---- 2. 初回特典のチャージ ----

    @Test
    fun initialBenefitsDialogChargesTheIssuedCard() {
        finishedFirstStartUp("100001", "the_card" to "100", "login" to "1")
        issueCard()
        openHome()
        AppHost.runUntil { initialBenefits() != null }
        val dialog = initialBenefits()!!
        assertEquals("お試し1,000円分をプレゼント", dialog.findViewById<TextView>(R.id.headerText).text)
        dialog.findViewById<View>(R.id.useButton).performClick()
        AppHost.runUntil { "残高 1,000円分" in texts() }
        assertFalse("まずはお試し分をお受け取りください。" in texts())
    }

    // ---- 3. 洗車QR ----

    @Test
    fun useShowsTheOneTimeCodeAndVehicleQrAtFullBrightness() {
        finishedFirstStartUp("100001", "the_card" to "100", "login" to "1")
        chargeTrial(issueCard())
        openHome()
        AppHost.runUntil { "残高 1,000円分" in texts() }
        homeView<View>(R.id.cardButton).performClick()
        AppHost.runUntil { (AppHost.current as? CarWashQRActivity)?.findViewById<ImageView>(R.id.vehicleQRImage)?.drawable != null }

        val screen = AppHost.current!!
        assertEquals(1.0f, screen.window.attributes.screenBrightness)
        val dpi = screen.resources.displayMetrics.densityDpi
        val oneTime = screen.findViewById<ImageView>(R.id.oneTimeCodeQRImage)
        val vehicle = screen.findViewById<ImageView>(R.id.vehicleQRImage)
        assertEquals((dpi * 28.5f / 25.4f).toInt(), (oneTime.drawable as BitmapDrawable).bitmap.width)
        assertEquals((dpi * 29.0f / 25.4f).toInt(), (vehicle.drawable as BitmapDrawable).bitmap.width)
        assertTrue(decode(oneTime).matches(Regex("[0-9]{8}")))
        assertEquals(qrCode, decode(vehicle))

        screen.findViewById<View>(R.id.closeButton).performClick()
        AppHost.runUntil { AppHost.current is MainActivity }

        // メンテナンス中 (503) はエラーの後に画面を閉じる
        StubServer.start("app.maintenance=true")
        homeView<View>(R.id.cardButton).performClick()
        AppHost.runUntil { alertOn(AppHost.current as? CarWashQRActivity) != null }
        alertOn(AppHost.current)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { AppHost.current is MainActivity }
    }

    @Test
    fun qrScreenRetriesAfterAnError() {
        finishedFirstStartUp("100001", "the_card" to "100", "login" to "1")
        prefs.edit().putBoolean(InitialBenefitsShowFlagKey, true).commit()
        openHome()
        // カードがまだない利用者の QR 画面: エラーの後、カードが発行されてから「はい」で取り直す
        AppHost.start(Intent(main, CarWashQRActivity::class.java)
            .putExtra(homeApiDataName, AppInfomation.homeAPIResponse).putExtra(authID, authId))
        AppHost.runUntil { alertOn(AppHost.current as? CarWashQRActivity) != null }
        val error = alertOn(AppHost.current)!!
        assertEquals("洗車カードが発行されていません。", shadowOf(error).message.toString())
        issueCard()
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { (AppHost.current as? CarWashQRActivity)?.findViewById<ImageView>(R.id.oneTimeCodeQRImage)?.drawable != null }
    }
}

/** activity が出している AlertDialog (ホームの他の通信のダイアログと分ける)。 */
internal fun alertOn(activity: Activity?) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { dialog ->
    dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
}

/** 画像の QR を読む。 */
internal fun decode(image: ImageView): String {
    val bitmap = (image.drawable as BitmapDrawable).bitmap
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
}
