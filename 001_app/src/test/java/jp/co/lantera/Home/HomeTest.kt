package jp.co.lantera.Home

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.braze.Braze
import jp.co.lantera.AppHost
import jp.co.lantera.Backend.call
import jp.co.lantera.AppTestRunner
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.StubServer
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.FirstCouponKey
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.goNotificationDetailEvent
import jp.co.lantera.common.popinfoMessageID
import jp.co.lantera.customView.CarouselViewPager
import jp.co.lantera.customView.CouponView
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoUtils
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/**
 * ホームタブ: 初回起動を終えた利用者 (FIRSTRUN、サーバーが知る tsid) をランチャーから起動し、
 * start_app → MainActivity のホームタブで getTopPageData を代役サーバーから表示する。
 */
@RunWith(AppTestRunner::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        AppHost.reset()
    }

    // ---- 代役サーバーとアプリの状態 ----

    private lateinit var tsid: String

    /** 代役サーバーを user の設定 (data/app.json の new_user) で起動し、初回起動を終えた利用者をアプリに残す。 */
    private fun finishedFirstStartUp(ss: String, vararg user: Pair<String, String>) {
        StubServer.start(*user.map { (k, v) -> "app.new_user.$k=\"$v\"" }.toTypedArray())
        val body = call("PUT", "/api/v1/start_app", JSONObject().put("tsid", "").put("os", 1)).getJSONObject("body")
        tsid = body.getString("tsid")
        bestSs(ss, body.getString("otoken"))
        prefs.edit().putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, tsid).commit()
    }

    /** マイSSを選び直す (SS選択ページがするのと同じ登録)。 */
    private fun bestSs(ss: String, token: String = AppInfomation.oneTimeToken!!) {
        call("PUT", "/api/v1/myss/change/sscd", JSONObject().put("tsid", tsid).put("otoken", token)
            .put("procdiv", 0).put("mysskbn", 0).put("sscd", ss))
    }

    private val main get() = AppHost.current as? MainActivity
    private fun home() = main?.viewPager?.getHomeFragment()
    private fun <T : View> homeView(id: Int): T = home()!!.requireView().findViewById(id)
    private fun texts() = AppHost.texts()

    /** ランチャーから起動し、ホームの表示が済むまで進める。 */
    private fun openHome() {
        AppHost.current?.finish()
        AppHost.launch()
        AppHost.runUntil { home()?.view?.findViewById<View>(R.id.scrollViewWithListener)?.visibility == View.VISIBLE }
    }

    /** ホームタブのスタックの一番上 (タップで開いたページ)。 */
    private fun topOfHomeTab() = main!!.viewPager.currentFragment(MainActivity.HOME_INDEX)!!.childFragmentManager.findFragmentById(R.id.root_frame)

    private fun alert() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    private fun messageOf(dialog: AlertDialog) = shadowOf(dialog).message.toString()

    /** 表示中の初回特典ダイアログ。 */
    private fun initialBenefits() = main?.supportFragmentManager?.fragments
        ?.filterIsInstance<InitialBenefitsDialogFragment>()?.firstOrNull()?.dialog?.takeIf { it.isShowing }

    /** 画面の描画 (スクロールのアニメーションは描画で進む) を続けながら時間を進める。 */
    private fun showFor(millis: Long) {
        val decor = main!!.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888))
        repeat((millis / 100).toInt()) {
            AppHost.runFor(100)
            decor.draw(canvas)
        }
    }

    // ---- 1. 表示 ----

    @Test
    fun homeShowsTheBestSsWithPricesTrendCouponsCarWashAndNotice() {
        finishedFirstStartUp("100001", "the_card" to "100")
        openHome()
        AppHost.runUntil { "洗車 100円引き" in texts() && "ドライブスルー洗車　対応店舗" in texts() }

        assertTrue(texts().containsAll(listOf(
            "コスモ石油 セルフステーション品川▼", "2024/06/03 09:00時点", "184", "173", "152", "118",
            "レギュラー価格が前回から2円値下がりしました。", "初回限定 給油クーポン",
            "１つのQRで給油クーポン使用とお支払いが同時に行えます。", "洗車 100円引き", "オイル交換 10%OFF",
            "カーウォッシュとは", "コスモ石油からのお知らせ",
            "6月10日 2:00〜5:00 はシステムメンテナンスのため一部機能がご利用いただけません。")))
        assertEquals(R.drawable.ic_price_down, shadowOf(homeView<ImageView>(R.id.refuelingImageView).drawable).createdFromResId)
        assertEquals(View.VISIBLE, homeView<View>(R.id.cardMemberLayout).visibility)
        // マイSSは選択履歴 (BESTMYSS) に "コード,名前,時刻" で残る
        assertTrue(prefs.getStringSet("BESTMYSS", null)!!.any { it.startsWith("100001,コスモ石油 セルフステーション品川,") })

        // SS名 → マイSS選択
        homeView<TextView>(R.id.ssNameTextView).performClick()
        AppHost.runUntil { AppHost.current is MyssSelectActivity }
    }

    @Test
    fun couponAndCarWashGuideOpenTheirPagesInTheHomeTab() {
        finishedFirstStartUp("100001", "the_card" to "100")
        openHome()
        AppHost.runUntil { homeView<ViewGroup>(R.id.couponArea).childCount == 2 }

        val coupon = homeView<ViewGroup>(R.id.couponArea).getChildAt(0) as CouponView
        assertEquals("洗車 100円引き", coupon.couponTitle.text)
        coupon.useButton.performClick()
        AppHost.runUntil { topOfHomeTab() is WebViewFragment }
        val hash = AppInfomation.homeAPIResponse!!.other_coupon[0].hash
        val couponUrl = (topOfHomeTab() as WebViewFragment).firstUrl!!
        assertTrue(couponUrl, couponUrl.startsWith("https://cdn-coupon.service.example/coupon.html?popinfo_id="))
        assertTrue(couponUrl, couponUrl.contains("&hash=$hash&") && couponUrl.contains("&tsid=$tsid&"))

        main!!.onBackPressed()
        AppHost.runUntil { topOfHomeTab() is HomeFragment && homeView<View>(R.id.guide).visibility == View.VISIBLE }
        homeView<View>(R.id.whatIsCarWash).performClick()
        AppHost.runUntil { topOfHomeTab() is WebViewFragment }
        val guideUrl = (topOfHomeTab() as WebViewFragment).firstUrl!!
        assertTrue(guideUrl, guideUrl.startsWith("https://cdn-carwash.service.example/carwash/userguide/explanation?tsid=$tsid&"))
        assertTrue(guideUrl, guideUrl.contains("&authid=A") && guideUrl.contains("&ss_code=100001&"))
    }

    // ---- 2. バナー ----

    @Test
    fun bannersOfTheBestSsAreSizedRotatedAndOpenTheirLink() {
        finishedFirstStartUp("100001", "the_card" to "100")
        openHome()
        val carousel = homeView<CarouselViewPager>(R.id.carouselView)
        AppHost.runUntil { carousel.adapter!!.count > 0 }
        AppHost.runFor(200)
        // 100001 向けの2枚 (全SS向けと 100001,100002 向け) が [B,A,B] に並び、高さは 640x200 の比
        assertEquals(3, carousel.adapter!!.count)
        assertEquals((carousel.width * 200.0 / 640).toInt(), carousel.layoutParams.height)

        // 表示中のページ (ページの ImageView の tag はバナー画像の URL)
        fun shown() = (0 until carousel.childCount).map { carousel.getChildAt(it) }.firstOrNull { it.left == carousel.scrollX }
        fun shownBanner() = shown()?.findViewById<View>(R.id.bannerView)?.tag
        fun tapShownBanner(): String {
            AppHost.opened.clear()
            shown()!!.performClick()
            AppHost.runUntil { AppHost.opened.isNotEmpty() }
            return AppHost.opened.last().dataString!!
        }
        AppHost.runUntil { showFor(100); shownBanner() != null }
        assertEquals("https://banner-master.storage.example/images/banner_campaign.png", shownBanner())
        assertEquals("https://cdn.service.example/html/campaign_summer.html?sscd=100001", tapShownBanner())
        // 3秒ごとに次のバナーへ (スクロールは描画で進む)
        AppHost.runUntil(6000) { showFor(100); shownBanner() == "https://banner-master.storage.example/images/banner_carwash.png" }
        assertEquals("https://cdn-carwash.service.example/carwash/top?from=banner&sscd=100001", tapShownBanner())
    }

    // ---- 3. ポイントカード ----

    @Test
    fun pointCardsOpenTheirAppOrPageAfterConfirmation() {
        finishedFirstStartUp("100001", "the_card" to "100")
        openHome()
        homeView<ImageView>(R.id.commonPointImage).performClick()
        AppHost.runFor(300)
        val pointDialog: Dialog = ShadowDialog.getLatestDialog()

        fun choose(row: Int, message: String, ok: Boolean): Intent? {
            AppHost.opened.clear()
            pointDialog.findViewById<View>(row).performClick()
            AppHost.runUntil { alert() != null }
            val confirm = alert()!!
            assertEquals(message, messageOf(confirm))
            confirm.getButton(if (ok) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
            AppHost.runFor(300)
            assertTrue(pointDialog.findViewById<View>(row).isEnabled)
            return AppHost.opened.lastOrNull()
        }

        assertEquals("https://dpoint.docomo.ne.jp/app/applink/toStore.html?launch=dpointcard&storeid=800212",
            choose(R.id.dPointLayout, "ｄポイントカードを表示します。", true)!!.dataString)
        // 楽天ポイントカードアプリは入っていないので、ダウンロードページ
        assertEquals("market://details?id=jp.co.rakuten.pointpartner.app",
            choose(R.id.rakutenPointLayout, "楽天ポイントカードアプリのダウンロードページを開きます。", true)!!.dataString)
        assertNull(choose(R.id.iAeonLayout, "iAEONアプリを開きます。", false))
    }

    // ---- 4. オンボーディング、初回特典、引き継ぎ ----

    @Test
    fun onboardingThenTheInitialBenefitsDialogAreShownOnce() {
        finishedFirstStartUp("100001", "the_card" to "100", "login" to "1")
        openHome()
        // 洗車カード未発行: 洗車タブを指すオンボーディング、閉じると初回特典 (お試し) のダイアログ
        AppHost.runUntil { "閉じる" in texts() }
        // 吹き出しは洗車タブの位置から画面の右端までに収まる
        val balloon = main!!.findViewById<View>(R.id.tabText)
        AppHost.runUntil { balloon.x > 0f && balloon.width > 0 }
        assertTrue(balloon.x + balloon.width <= main!!.window.decorView.width)
        main!!.findViewById<View>(R.id.closeButton).performClick()
        AppHost.runUntil { initialBenefits() != null }
        val dialog = initialBenefits()!!
        assertEquals("お試し1,000円分をプレゼント", dialog.findViewById<TextView>(R.id.headerText).text)
        assertEquals("「コスモ石油 セルフステーション品川」で使いますか？", dialog.findViewById<TextView>(R.id.ssText).text)
        dialog.findViewById<View>(R.id.cancelButton).performClick()

        // 次の起動からはどちらも出ない
        openHome()
        AppHost.runFor(3000)
        assertNull(initialBenefits())
        assertFalse("閉じる" in texts())
    }

    // ---- 5. お知らせエリア ----

    @Test
    fun notificationAreaShowsTheNewestUnreadMessageAndOpensIt() {
        finishedFirstStartUp("100001", "the_card" to "100")
        openHome()
        // SDK の登録後、タブを移ると未読バッジの更新でメッセージが届く
        AppHost.runUntil { Popinfo.getPopinfoId(app) != null }
        main!!.tabLayout.getTabAt(MainActivity.HISTORY_INDEX)!!.select()
        AppHost.runUntil { PopinfoUtils.getPopinfoAllMessages(app).isNotEmpty() }
        main!!.tabLayout.getTabAt(MainActivity.HOME_INDEX)!!.select()
        AppHost.runFor(2000)
        // Braze はサーバーがないので、保持しているカード (なし) で答えさせる
        Braze.getInstance(app).requestContentCardsRefreshFromCache()
        AppHost.runUntil { homeView<View>(R.id.notificationLayout).visibility == View.VISIBLE }
        assertEquals("夏の洗車キャンペーン", homeView<TextView>(R.id.notificationTitle).text)

        var opened = -1L
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                opened = intent.getLongExtra(popinfoMessageID, -1)
            }
        }, IntentFilter(goNotificationDetailEvent))
        val activity = main!!
        homeView<View>(R.id.notificationLayout).performClick()
        AppHost.runUntil { opened != -1L }
        assertEquals(MainActivity.NOTIFICATION_INDEX, activity.viewPager.currentItem)
        assertEquals(5002L, opened)
    }

    // ---- 6. デバッグ切り替え ----

    @Test
    fun debugToggleIsNotAttachedInRelease() {
        finishedFirstStartUp("100001", "the_card" to "100")
        openHome()
        val icon = homeView<ImageView>(R.id.refuelingImageView)
        repeat(10) { icon.performClick() }
        AppHost.runFor(300)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(AppInfomation.isDebugMode)
    }

    // ---- 表示を決める規則 ----

    @Test
    fun cardTypeChoosesOneOfTheFourLayouts() {
        val layouts = listOf(R.id.dlMemberLayout, R.id.cardMemberLayout, R.id.tempCardLayout, R.id.stopCardLayout)
        for ((type, shown) in listOf("000" to R.id.dlMemberLayout, "100" to R.id.cardMemberLayout,
                "101" to R.id.tempCardLayout, "110" to R.id.stopCardLayout)) {
            finishedFirstStartUp("100001", "the_card" to type)
            openHome()
            assertEquals(type, layouts.map { if (it == shown) View.VISIBLE else View.GONE }, layouts.map { homeView<View>(it).visibility })
        }
    }

    @Test
    fun couponAndPaymentViewsFollowTheSsAndThePaymentSetting() {
        // 初回クーポンは使用開始済み、支払いは d払い
        finishedFirstStartUp("100002", "the_card" to "100", "qr_pay" to "3")
        prefs.edit().putInt(FirstCouponKey, 0).commit()
        openHome()
        AppHost.runUntil { homeView<View>(R.id.dPayUnableView).visibility == View.VISIBLE }
        assertTrue(texts().containsAll(listOf("PIN入力 給油クーポン", "ガソリン 2円/L引き")))
        assertEquals(View.GONE, homeView<View>(R.id.qrPayView).visibility)

        // d払い対応SSでは出ない。今月のクーポンがないSS
        bestSs("100004")
        openHome()
        AppHost.runUntil { homeView<View>(R.id.noCouponView).visibility == View.VISIBLE }
        assertEquals(View.GONE, homeView<View>(R.id.dPayUnableView).visibility)

        // アプリ非対応のSS (dispflg 0): コスモSS Pay 設定済みなら0円クーポン、選択履歴には残らない
        bestSs("100005")
        openHome()
        AppHost.runUntil { homeView<View>(R.id.zeroYenCouponView).visibility == View.VISIBLE }
        assertFalse(prefs.getStringSet("BESTMYSS", null)!!.any { it.startsWith("100005,") })
    }
}
