package jp.co.lantera

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.braze.Braze
import com.braze.enums.inappmessage.ClickAction
import com.braze.models.inappmessage.InAppMessageSlideup
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.views.InAppMessageSlideupView
import jp.co.lantera.Notification.NotificationDetailActivity
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.AvoidTakeOverDialogFragment
import jp.co.lantera.common.OnboardingShowFlagKey
import jp.co.lantera.customView.WaitView
import jp.quavalor.popinfo.idlink.IdLink
import jp.quavalor.popinfo.sdk.Popinfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import unnamed.ENVIRONMENT

/**
 * ディープリンク (carlifesquare://...): 起動のインテントのデータ、Web ページのリンク、Braze のアプリ内メッセージから
 * MainActivity.deeplink へ。ホストごとにタブを選ぶか、ページ・画面・ブラウザを開く。
 */
@RunWith(AppTestRunner::class)
class DeepLinkTest {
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

    private fun myPage(): WebViewFragment {
        MainScreen.tap(MainActivity.MYPAGE_INDEX)
        MainScreen.step { MainScreen.page(MainActivity.MYPAGE_INDEX) != null }
        return MainScreen.page(MainActivity.MYPAGE_INDEX)!!
    }

    /** マイページのスタックに積まれた Web ページ (タイトルと最初の URL)。 */
    private fun pushedOnMyPage(): WebViewFragment? =
        (MainScreen.top(MainActivity.MYPAGE_INDEX) as? WebViewFragment)?.takeIf { it.view != null }

    @Test
    fun launchLinkSelectsItsTabAndActionAndLinksTheLineId() {
        MainScreen.open()
        MainScreen.finishAll()
        AppHost.launch(Uri.parse("carlifesquare://customerinformation?line_id=U4f2a"))
        // マイページのタブで、配信設定 (セグメント) の画面を開く
        MainScreen.step { AppHost.current is PopinfoSegmentActivity }
        val id = Popinfo.getPopinfoId(app)
        assertEquals(ENVIRONMENT.getSegmentURL() + "$id/", shadowOf((AppHost.current as PopinfoSegmentActivity).webViewFragment.webView).lastLoadedUrl)
        AppHost.current!!.finish()
        MainScreen.step { AppHost.current is MainActivity }
        assertEquals(MainActivity.MYPAGE_INDEX, main.viewPager.currentItem)

        // LINE の ID は SDK の ID 連携に登録済み (同じ ID の追加は「追加済み」)
        AppHost.runFor(1000)
        assertEquals(1, IdLink.addCustomerId(app, "LINE_U4f2a"))
    }

    @Test
    fun pageLinksOpenTheBrowserAndPagesOfMyPage() {
        MainScreen.open()
        val page = myPage()
        val id = Popinfo.getPopinfoId(app)

        // openurl: ブラウザで、マイSS と popinfo ID を付けて
        assertTrue(MainScreen.follow(page, "carlifesquare://openurl?url=https://cdn.service.example/html/campaign.html?sscd="))
        MainScreen.step { AppHost.opened.isNotEmpty() }
        assertEquals(Intent.ACTION_VIEW, AppHost.opened.last().action)
        assertEquals("https://cdn.service.example/html/campaign.html?sscd=100001&popinfo=ID_$id&popinfoid=$id", AppHost.opened.last().dataString)

        // addss: SS の追加ページ (位置情報の許可なし)
        MainScreen.follow(page, "carlifesquare://addss")
        MainScreen.step { pushedOnMyPage() != null }
        assertEquals("${ENVIRONMENT.getSSchangeDomain()}/bestmyss?tsid=&furl=${ENVIRONMENT.getWebviewDomain_2()}/mypage.html&gps=0&sh=0&ch=1",
            pushedOnMyPage()!!.firstUrl)
        assertEquals("SSを追加", pushedOnMyPage()!!.requireView().findViewById<TextView>(R.id.title).text)
        main.onBackPressed()
        MainScreen.step { pushedOnMyPage() == null }

        // deleteregistration: 登録情報の削除ページ
        MainScreen.follow(myPage(), "carlifesquare://deleteregistration")
        MainScreen.step { pushedOnMyPage() != null }
        assertEquals("${ENVIRONMENT.getWebviewDomein()}/accountDelete/confirm?tsid=${MainScreen.tsid}&popinfoid=$id&otoken=${AppInfomation.oneTimeToken}" +
            "&authid=${AppInfomation.authId}${AppInfomation.versioningParams()}&card_type=000&qr_pay_state=0", pushedOnMyPage()!!.firstUrl)
        main.onBackPressed()
        MainScreen.step { pushedOnMyPage() == null }

        // mailaddresshandover: 点検の登録がなければ、情報引き継ぎのページ
        MainScreen.follow(myPage(), "carlifesquare://mailaddresshandover")
        MainScreen.step { pushedOnMyPage() != null }
        assertEquals("${ENVIRONMENT.getTheCardDomain()}/BCL0203.aspx?tsid=${MainScreen.tsid}&ot=${AppInfomation.oneTimeToken}&frm=mypage", pushedOnMyPage()!!.firstUrl)

        // アプリを閉じた状態から同じリンクで起動しても
        MainScreen.finishAll()
        AppHost.launch(Uri.parse("carlifesquare://mailaddresshandover"))
        MainScreen.step { AppHost.current is MainActivity && pushedOnMyPage() != null }
        assertEquals("${ENVIRONMENT.getTheCardDomain()}/BCL0203.aspx?tsid=${MainScreen.tsid}&ot=${AppInfomation.oneTimeToken}&frm=mypage", pushedOnMyPage()!!.firstUrl)
    }

    @Test
    fun mailAddressHandoverWithInspectionsIsDeclined() {
        MainScreen.open("app.new_user.inspections=[{\"car_no\": \"品川 300 あ 12-34\", \"next_date\": \"2025/04/01\"}]")
        MainScreen.follow(myPage(), "carlifesquare://mailaddresshandover")
        MainScreen.step { main.supportFragmentManager.fragments.any { it is AvoidTakeOverDialogFragment } }
        assertEquals(null, pushedOnMyPage())
    }

    @Test
    fun couponLinkOpensTheCouponPageOnHome() {
        // オンボーディングは前に閉じた利用者
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(OnboardingShowFlagKey, true).commit()
        MainScreen.open()
        val home = AppInfomation.homeAPIResponse!!
        MainScreen.reopen(Uri.parse("carlifesquare://jp.popinfo.coupon?campaign=summer&tsid=0000&otoken=x"))
        MainScreen.step { (MainScreen.top(MainActivity.HOME_INDEX) as? WebViewFragment)?.view != null }
        val id = Popinfo.getPopinfoId(app)
        assertEquals("${ENVIRONMENT.getCouponURL()}?popinfo_id=$id&bcle_id=${home.customer.b_cleID}&qr_code=${home.customer.qr_code}" +
            "&ss_name=コスモ石油 セルフステーション品川&tsid=${MainScreen.tsid}&otoken=${AppInfomation.oneTimeToken}&campaign=summer" +
            AppInfomation.versioningParams(), (MainScreen.top(MainActivity.HOME_INDEX) as WebViewFragment).firstUrl)
        assertEquals(MainActivity.HOME_INDEX, main.viewPager.currentItem)

        // カーケアタブを経てお知らせタブへ: 読み込みが済めば待ち表示は残らず、タブは指のタップで開く
        MainScreen.tap(MainActivity.CARCARE_INDEX)
        MainScreen.step { waitViews() == 0 }
        touch(main.tabLayout.getTabAt(MainActivity.NOTIFICATION_INDEX)!!.view)
        MainScreen.step {
            Braze.getInstance(app).requestContentCardsRefreshFromCache()
            main.viewPager.currentItem == MainActivity.NOTIFICATION_INDEX && waitViews() == 0
        }

        // クエリのないリンクは、アプリのパラメータだけでクーポンページを開く
        MainScreen.reopen(Uri.parse("carlifesquare://jp.popinfo.coupon"))
        MainScreen.step {
            (MainScreen.top(MainActivity.HOME_INDEX) as? WebViewFragment)?.firstUrl
                ?.endsWith("&otoken=${AppInfomation.oneTimeToken}&" + AppInfomation.versioningParams()) == true
        }
    }

    /** メイン画面に重なっている待ち表示の数。 */
    private fun waitViews() = main.findViewById<ViewGroup>(R.id.parentView).let { parent ->
        (0 until parent.childCount).count { parent.getChildAt(it) is WaitView }
    }

    /** 指でタップする (画面に送るので、上に重なったビューがあればそれが受け取る)。 */
    private fun touch(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun notificationDetailLinkOpensTheMessage() {
        MainScreen.open()
        MainScreen.tap(MainActivity.HISTORY_INDEX)
        MainScreen.step { MainScreen.page(MainActivity.HISTORY_INDEX) != null }
        MainScreen.follow(MainScreen.page(MainActivity.HISTORY_INDEX)!!, "carlifesquare://notificationdetail?type=1&id=5001")
        MainScreen.step { AppHost.current is NotificationDetailActivity }
        assertTrue(MainScreen.texts().contains("アプリをご利用いただきありがとうございます"))
    }

    @Test
    fun inAppMessageClickFollowsItsLink() {
        MainScreen.open()
        // メイン画面が前面にある (ホストはスプラッシュの一時停止をメイン画面の再開の後にするので、開き直す)
        MainScreen.reopen()
        val message = InAppMessageSlideup()
        message.message = "給油履歴をアプリで確認できます"
        message.setClickBehavior(ClickAction.URI, Uri.parse("carlifesquare://refuelinghistory"))
        BrazeInAppMessageManager.getInstance().addInAppMessage(message)
        BrazeInAppMessageManager.getInstance().requestDisplayInAppMessage()

        fun find(view: View): View? = if (view is InAppMessageSlideupView) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        MainScreen.step { find(main.window.decorView) != null }
        find(main.window.decorView)!!.performClick()
        MainScreen.step { main.viewPager.currentItem == MainActivity.HISTORY_INDEX }
    }
}
