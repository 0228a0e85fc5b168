package jp.co.lantera.Home

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import jp.co.lantera.AppHost
import jp.co.lantera.Backend.call
import jp.co.lantera.AppTestRunner
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.StubServer
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.FirstCouponKey
import jp.co.lantera.common.QRDefaultSizeKey
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.homeApiDataName
import jp.co.lantera.customView.RefuelingCouponView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * 給油クーポン: ホームの「クーポンを使う」から開く詳細画面 (QR、PIN、提示、コスモSS Pay の決済QR とその結果)、
 * それに、何からも開かれない旧い詳細画面 (CouponDetailsActivity) をホストが作った場合。
 */
@RunWith(AppTestRunner::class)
class FuelCouponTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        AppHost.reset()
        AppInfomation.firstCouponCountDownFlag = 0
    }

    // ---- 代役サーバーとアプリの状態 ----

    /**
     * 代役サーバーを user の設定 (data/app.json の new_user) と settings で起動し、マイSS を選んで
     * 初回起動を終えた利用者をアプリに残す。firstCoupon 0 は初回クーポンがもうない利用者 (1 はまだある、カウントダウン中も)。
     */
    private fun finishedFirstStartUp(ss: String, user: Map<String, String>, vararg settings: String, firstCoupon: Int = 0) {
        StubServer.start(*(user.map { (k, v) -> "app.new_user.$k=\"$v\"" } + settings).toTypedArray())
        val body = call("PUT", "/api/v1/start_app", JSONObject().put("tsid", "").put("os", 1)).getJSONObject("body")
        val tsid = body.getString("tsid")
        call("PUT", "/api/v1/myss/change/sscd", JSONObject().put("tsid", tsid).put("otoken", body.getString("otoken"))
            .put("procdiv", 0).put("mysskbn", 0).put("sscd", ss))
        prefs.edit().putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, tsid).putInt(FirstCouponKey, firstCoupon).commit()
    }

    private val main get() = AppHost.current as? MainActivity
    private fun home() = main?.viewPager?.getHomeFragment()

    /** ランチャーから起動し、ホームの給油クーポンが使えるようになったらタップする。 */
    private fun useCouponFromHome() {
        while (AppHost.current != null) AppHost.current!!.finish()
        AppHost.launch()
        var use: View? = null
        AppHost.runUntil {
            use = home()?.view?.findViewById<RefuelingCouponView>(R.id.refuelingCouponView)?.findViewById(R.id.useButton)
            use?.isEnabled == true && home()!!.requireView().findViewById<View>(R.id.scrollViewWithListener).visibility == View.VISIBLE
        }
        use!!.performClick()
    }

    private val details get() = AppHost.current as? RennoRiaDetailsActivity
    private fun <T : View> detailView(id: Int): T = details!!.findViewById(id)
    private fun shown(id: Int) = details?.findViewById<View>(id)?.visibility == View.VISIBLE
    private fun text(id: Int) = detailView<TextView>(id).text.toString()

    private val coupon get() = AppInfomation.homeAPIResponse!!.fuel_coupon!!

    // ---- 4. 給油クーポン ----

    @Test
    fun firstCouponQrIsShownAfterTheCountdownConfirmationAndTappingItTogglesItsSize() {
        finishedFirstStartUp("100001", mapOf("the_card" to "100"), firstCoupon = 1)
        useCouponFromHome()
        AppHost.runUntil { alertOn(main) != null }
        val confirm = alertOn(main)!!
        assertEquals("24時間のカウントダウンを開始します。", shadowOf(confirm).message.toString())
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppHost.runUntil { shown(R.id.qrOrMembersCouponLayout) }

        assertEquals("初回限定 給油クーポン", text(R.id.nameTextView))
        assertEquals("アプリ初回ご利用のお客様限定。1回限り、給油時に3円/L割引します。", text(R.id.descriptionTextView))
        assertEquals(View.VISIBLE, detailView<View>(R.id.titleView).visibility)
        assertEquals(View.GONE, detailView<View>(R.id.expirationText).visibility)
        assertEquals("ビークルID ${AppInfomation.homeAPIResponse!!.customer.b_cleID}", text(R.id.bcleText))
        val qr = detailView<ImageView>(R.id.qrCode)
        assertEquals(coupon.qr_code, decode(qr))
        assertEquals(1.0f, details!!.window.attributes.screenBrightness)

        // タップで 85% と 28.5mm を行き来し、その大きさを覚える
        val full = (details!!.resources.displayMetrics.densityDpi * 1.1220473f).toInt()
        assertEquals(full, (qr.drawable as BitmapDrawable).bitmap.width)
        qr.performClick()
        assertEquals((full * 0.85).toInt(), qr.layoutParams.width)
        assertEquals((full * 0.85).toInt(), prefs.getInt(QRDefaultSizeKey, 0))
        qr.performClick()
        assertEquals(full, qr.layoutParams.width)
        assertEquals(full, prefs.getInt(QRDefaultSizeKey, 0))
    }

    /** ホームの給油クーポンの表示。 */
    private fun onHome(id: Int) = home()?.view?.findViewById<RefuelingCouponView>(R.id.refuelingCouponView)?.findViewById<TextView>(id)?.text.toString()

    /** 詳細画面を閉じ、Android がするようにメイン画面を再開する (ホームは再開で読み直す)。 */
    private fun closeDetails() {
        val screen = details!!
        screen.findViewById<View>(R.id.closeButton).performClick()
        AppHost.runUntil { screen.isDestroyed }
        AppHost.resume(main!!)
    }

    @Test
    fun firstCouponStaysThroughItsCountdownAndIsGoneOnlyOnceItsOwnQrIsPaid() {
        finishedFirstStartUp("100001", mapOf("the_card" to "100", "qr_pay" to "1"),
            "app.qr_payment.polling=1", "app.qr_payment.complete_after_seconds=3", firstCoupon = 1)
        useCouponFromHome()
        AppHost.runUntil { alertOn(main) != null }
        alertOn(main)!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // 決済QR は初回クーポンのもの
        AppHost.runUntil { shown(R.id.expirationText) }
        assertEquals("初回限定 給油クーポン", text(R.id.nameTextView))
        assertTrue(decode(detailView(R.id.qrCode)).startsWith(coupon.qr_code))

        // 払わずに閉じると、ホームには初回クーポンが残りの時間とともに出る
        closeDetails()
        AppHost.runUntil { onHome(R.id.firstText).startsWith("有効期限:") }
        assertTrue(onHome(R.id.firstText), onHome(R.id.firstText).matches(Regex("有効期限:\\d+時間\\d+分以内なら何回でも使用できます。")))
        assertEquals("初回限定 給油クーポン", onHome(R.id.couponName))

        // 初回クーポンを払うと、次のホームからはなくなる
        useCouponFromHome()
        AppHost.runUntil { shown(R.id.completeLayout) }
        assertEquals("初回限定 給油クーポン", text(R.id.nameTextView))
        closeDetails()
        AppHost.runUntil { onHome(R.id.couponName) == "QR 給油クーポン" }
    }

    @Test
    fun qrPaymentCountsDownAndPollsUntilPaid() {
        // SS の QR クーポンをコスモ・ザ・カードで支払う
        finishedFirstStartUp("100001", mapOf("the_card" to "100", "qr_pay" to "1"),
            "app.qr_payment.polling=1", "app.qr_payment.complete_after_seconds=3")
        useCouponFromHome()
        AppHost.runUntil { shown(R.id.expirationText) }
        assertEquals("QR 給油クーポン", text(R.id.nameTextView))
        assertEquals(View.VISIBLE, detailView<View>(R.id.titlePaymentView).visibility)
        assertTrue(detailView<ImageView>(R.id.titlePaymentView).drawable != null)
        assertTrue(text(R.id.cardInfoText), text(R.id.cardInfoText).matches(Regex("コスモ・ザ・カード \\*{12}[0-9a-f]{4}")))
        assertTrue(decode(detailView(R.id.qrCode)).startsWith(coupon.qr_code))
        AppHost.runUntil { text(R.id.expirationText).matches(Regex("04:[0-5][0-9]")) }

        // 決済結果のポーリング: 読み取られると完了
        AppHost.runUntil { shown(R.id.completeLayout) }
        assertTrue("お支払いが完了しました" in AppHost.texts())
        assertEquals(View.GONE, detailView<View>(R.id.qrOrMembersCouponLayout).visibility)
    }

    @Test
    fun cancelledDPaymentEndsPollingWithItsMessage() {
        // d払いの承認が取り消された (トークンが無効) 決済
        finishedFirstStartUp("100001", mapOf("the_card" to "100", "qr_pay" to "3"),
            "app.qr_payment.polling=1", "app.qr_payment.token_minutes=0")
        useCouponFromHome()
        AppHost.runUntil { shown(R.id.qrPaymentErrorLayout) }
        assertEquals("ｄ払いの受付ができませんでした。詳細はdocomoへお問い合わせください。", text(R.id.errorText))

        // クーポンのQRだけを出す
        detailView<View>(R.id.displayCouponQrButton).performClick()
        AppHost.runUntil { shown(R.id.qrOrMembersCouponLayout) }
        assertEquals(View.VISIBLE, detailView<View>(R.id.titleView).visibility)
        assertEquals(coupon.qr_code, decode(detailView(R.id.qrCode)))
    }

    @Test
    fun expiredCreditCardIsReported() {
        finishedFirstStartUp("100001", mapOf("the_card" to "100", "qr_pay" to "2"), "app.new_user.card_expired=true")
        useCouponFromHome()
        AppHost.runUntil { shown(R.id.qrPaymentErrorLayout) }
        assertEquals(RennoRiaDetailsActivity.EXCEPTION_CREDIT_CARD_EXPIRED, text(R.id.errorText))
    }

    @Test
    fun pinAndShowCouponsAndTheDisabledCardIgnoreQrPay() {
        // PIN のクーポンはコスモSS Pay があっても PIN
        finishedFirstStartUp("100002", mapOf("the_card" to "100", "qr_pay" to "1"))
        useCouponFromHome()
        AppHost.runUntil { shown(R.id.pinOrShowCouponLayout) }
        assertEquals(coupon.refuelpin, text(R.id.pinView))
        assertEquals(View.GONE, detailView<View>(R.id.showCouponView).visibility)

        // 提示のクーポン
        finishedFirstStartUp("100003", mapOf("the_card" to "100", "qr_pay" to "2"))
        useCouponFromHome()
        AppHost.runUntil { shown(R.id.pinOrShowCouponLayout) }
        assertEquals(View.VISIBLE, detailView<View>(R.id.showCouponView).visibility)

        // カードに不備 (9): 決済QRは出さない
        finishedFirstStartUp("100001", mapOf("the_card" to "100", "qr_pay" to "9"))
        useCouponFromHome()
        AppHost.runUntil { shown(R.id.qrPaymentErrorLayout) }
        assertEquals(RennoRiaDetailsActivity.DISABLE_QR_PAY, text(R.id.errorText))
    }

    // ---- 5. 旧い詳細画面 ----

    @Test
    fun olderCouponDetailsShowsTheVehicleAndCouponQrPages() {
        finishedFirstStartUp("100001", mapOf("the_card" to "100"))
        AppHost.launch()
        AppHost.runUntil { home()?.view?.findViewById<View>(R.id.scrollViewWithListener)?.visibility == View.VISIBLE }

        val screen = AppHost.start(Intent(main, CouponDetailsActivity::class.java)
            .putExtra(homeApiDataName, AppInfomation.homeAPIResponse))
        assertEquals("QR 給油クーポン", screen.findViewById<TextView>(R.id.nameView).text)
        assertEquals("給油機でQRコードを読み取ってください。", screen.findViewById<TextView>(R.id.descriptionView).text)
        assertEquals(1.0f, screen.window.attributes.screenBrightness)
        val pages = screen.findViewById<ViewGroup>(R.id.couponLayout)
        assertEquals(2, pages.childCount)
        val qrSize = (120 * screen.resources.displayMetrics.density).toInt()
        fun qrOf(page: Int): String {
            val images = mutableListOf<ImageView>()
            fun walk(view: View) {
                if (view is ImageView && view.layoutParams.width == qrSize && view.layoutParams.height == qrSize) images += view
                if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
            }
            walk(pages.getChildAt(page))
            return decode(images.single())
        }
        assertEquals(AppInfomation.homeAPIResponse!!.customer.qr_code, qrOf(0))
        assertEquals(coupon.qr_code, qrOf(1))
        assertTrue(AppHost.texts(screen).containsAll(listOf("1", "2", "読み込み後にスワイプしてください。")))

        screen.findViewById<View>(R.id.closeButton).performClick()
        AppHost.runUntil { AppHost.current is MainActivity }
    }
}
