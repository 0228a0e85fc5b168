package jp.co.lantera

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.braze.Braze
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.Serializable
import java.util.Date

import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.InspectionAPIConfig
import jp.co.lantera.API.Config.NoReadNotificationConfig
import jp.co.lantera.API.Config.NotificationAPIConfig
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.API.Response.InspectionAPIResponse
import jp.co.lantera.API.Response.NoReadNotificationResponse
import jp.co.lantera.API.Response.NotificationAPIResponse
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.Home.MyssSelectActivity
import jp.co.lantera.Notification.MyssSelectListActivity
import jp.co.lantera.Notification.NotificationInfomation
import jp.co.lantera.Push.FCMServise
import jp.co.lantera.Push.NoDetailInfo
import jp.co.lantera.QR.QrReadActivity
import jp.co.lantera.common.*
import jp.co.lantera.customView.CustomViewPager
import jp.co.lantera.customView.OnboardingView
import jp.quavalor.popinfo.idlink.IdLink
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback

import kotlin.concurrent.thread

import unnamed.ENVIRONMENT

class MainActivity: CommonActivity() {
    companion object {
        const val HOME_INDEX = 0
        const val NOTIFICATION_INDEX = 1
        const val CARCARE_INDEX = 2
        const val HISTORY_INDEX = 3
        const val MYPAGE_INDEX = 4
        const val MYSS_RE_SELECT_REQUEST = 500

        val QRREAD_REQUEST = 100
        val QRCAMERA_REQUEST = 150
        val MYSS_SELECT_REQUEST = 200
        val MYSS_LIST_SELECT_REQUEST = 300
        val ADDMYSS_REQUEST = 400
    }

    var notification: NotificationInfomation? = null

    private var selected: Int = 0
    private var qrCompletion: ((String) -> Unit)? = null
    private var shakenAddMySSCompletion: ((String) -> Unit)? = null
    private var myssListSelectCompletion: ((String) -> Unit)? = null
    private var selectPageIntentInfomation: Map<String,String>? = null

    private lateinit var badge: TextView
    private lateinit var onboarding: OnboardingView
    lateinit var viewPager: CustomViewPager
    lateinit var tabLayout: TabLayout
        private set
    private var isTapHomeTab = false
    private var inAppMessageReceiver: BroadcastReceiver? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != QRCAMERA_REQUEST) return
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(this, QrReadActivity::class.java)
            startActivityForResult(intent, QRREAD_REQUEST)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Popinfo.start(this)
        val popinfoID = Popinfo.getPopinfoId(this)
        println(popinfoID)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        if(Popinfo.getPopinfoId(this.applicationContext) != null){
            FirebaseCrashlytics.getInstance().setUserId(Popinfo.getPopinfoId(this.applicationContext)!!)
        }

        AppInfomation.isAppLaunched = true

        // Activity作成
        this.setContentView(R.layout.activity_main)
        this.parent = findViewById(R.id.parentView)
        val popinfoID_launch = intent.getLongExtra(popinfoMessageID, -1)

        // オンボーディング
        onboarding = this.findViewById(R.id.onboarding)


        // TABBAR
        tabLayout = findViewById(R.id.tab_layout)
        tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let { t ->
                    viewPager.removeChildFragment(t.position)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab != null && tab.position != selected) return

                tab?.let { t ->
                    viewPager.removeChildFragment(t.position)
                }
                val intent = Intent(mainActivityPageReSelectEvent)
                intent.putExtra(selectPage, selected)

                LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(intent)
            }
        })


        // VIEW-PAGER
        viewPager = findViewById(R.id.pager)
        viewPager.offscreenPageLimit = 4
        viewPager.setPageTransformer(true, object : ViewPager.PageTransformer {
            override fun transformPage(p0: View, p1: Float) {
                p0.visibility = if (p1 == 0f) View.VISIBLE else View.INVISIBLE
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                selected = p0
                val intent = Intent(mainActivityPageSelectEvent)
                intent.putExtra(selectPage, selected)
                selectPageIntentInfomation?.let { map ->
                    for ((key, value) in map) {
                        intent.putExtra(key, value)
                    }
                }

                selectPageIntentInfomation = null

                badgeReload()
                isTapHomeTab = false

                when (p0) {
                    HOME_INDEX -> {
                        isTapHomeTab = true
                        AnalyticsManager.sendEvent("FooterButton", mapOf(
                                "MOVED_HOME" to "TAP"
                        ))

                        val fragment = viewPager.currentFragment(HOME_INDEX)
                        fragment?.childFragmentManager?.popBackStack("root", 0)
                    }
                    NOTIFICATION_INDEX -> {
                        AnalyticsManager.sendEvent("FooterButton", mapOf(
                                "MOVED_OSHIRASE" to "TAP"
                        ))
                        AnalyticsManager.sendScreen(this@MainActivity, "OSHIRASE_LIST")
                    }
                    CARCARE_INDEX -> {
                        AnalyticsManager.sendEvent("FooterButton", mapOf(
                                "MOVED_CARCARE" to "TAP"
                        ))
                        AnalyticsManager.sendScreen(this@MainActivity, "CAR_MENU")
                    }
                    HISTORY_INDEX -> {
                        AnalyticsManager.sendEvent("FooterButton", mapOf(
                                "MOVED_KYUUYURIREKI_CHANGE" to "TAP"
                        ))
                    }
                    MYPAGE_INDEX -> {
                        AnalyticsManager.sendEvent("FooterButton", mapOf(
                                "MOVED_MYPAGE" to "TAP"
                        ))
                    }
                }

                AppInfomation.registCarInspectionCertificate = false

                LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(intent)

                if (isTapHomeTab.not()) {
                    checkTakeOver()
                }
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }
        })
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                // タブ数
                return 5
            }

            override fun getItem(i: Int): Fragment {
                return when (i) {
                    HOME_INDEX -> {
                        // Home
                        RootFragment.getFragment(RootFragment.FirstFragment.Home)
                    }
                    NOTIFICATION_INDEX -> {
                        // NOTIFICATION
                        RootFragment.getFragment(RootFragment.FirstFragment.Notification)
                    }
                    CARCARE_INDEX -> {
                        // CARCARE
                        RootFragment.getFragment(RootFragment.FirstFragment.CarCare)
                    }
                    HISTORY_INDEX -> {
                        RootFragment.getFragment(RootFragment.FirstFragment.History)
                    }
                    else -> {
                        //MYPAGE
                        RootFragment.getFragment(RootFragment.FirstFragment.Mypage)
                    }
                }
            }
        }

        tabLayout.setupWithViewPager(viewPager)

        val tabLayout1 = tabLayout.getTabAt(0)
        tabLayout1?.let {
            it.customView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.tab1, null)
        }
        val tabLayout2 = tabLayout.getTabAt(1)
        tabLayout2?.let {
            it.customView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.tab3, null)
            val view: View = it.customView!!
            badge = view.findViewById(R.id.badge)
        }
        val tabLayout3 = tabLayout.getTabAt(2)
        tabLayout3?.let {
            it.customView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.tab2, null)
        }
        val tabLayout4 = tabLayout.getTabAt(3)
        tabLayout4?.let {
            it.customView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.tab4, null)
        }
        val tabLayout5 = tabLayout.getTabAt(4)
        tabLayout5?.let {
            it.customView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.tab5, null)
        }

        // NOTIFICATIONがタップされた時の画面遷移.
        if (popinfoID_launch != -1L) {
            setWaitView()

            val info = FCMServise.INFO_SET[popinfoID_launch.toString()]
            info?.let {
                tabLayout.getTabAt(NOTIFICATION_INDEX)?.select()
                accessNotificationAPIConfig(it)
            }

            PopinfoUtilsAsync.updateMessages(this, object : PopinfoAsyncCallback<Boolean>() {
                override fun onResponse(aBoolean: Boolean?) {
                    val message = PopinfoUtils.getPopinfoMessage(this@MainActivity, popinfoID_launch)
                    message?.let {
                        if (message.category.contains("shaken")) {
                            val url = message.url + "&otoken=" + AppInfomation.oneTimeToken
                            this@MainActivity.runOnUiThread {
                                if (ENVIRONMENT == EnvironmentSetting.DEBUG) {
                                    Toast.makeText(this@MainActivity, url, Toast.LENGTH_LONG).show()
                                }

                                selectTab(CARCARE_INDEX, mapOf(OPENURL to url))
                            }
                        } else {
                            tabLayout.getTabAt(NOTIFICATION_INDEX)?.select()

                            val intent = Intent(goNotificationDetailEvent)
                            intent.putExtra(popinfoMessageID, popinfoID_launch)
                            LocalBroadcastManager.getInstance(MainApplication.shared.applicationContext).sendBroadcast(intent)
                        }
                    }

                    this@MainActivity.runOnUiThread {
                        removeWaitView()
                    }
                }
            })
        }

        // DEEPLINK.
        intent.data?.let {
            if (AppInfomation.isRegistSelectBack && it.toString().contains("home")) {
                AppInfomation.isRegistSelectBack = false
            }

            thread {
                println("CUSTOMURL PID = " + Popinfo.getPopinfoId(this))
                val idlinkID = it.getQueryParameter("line_id")
                idlinkID?.let {
                    println("CUSTOMURL IDLINK = " + IdLink.addCustomerId(this, "LINE_$idlinkID"))
                }
            }

            return@let deeplink(it.toString())
        } ?: run {
            if(AppInfomation.isShowNotificationForBraze) {
                AppInfomation.isShowNotificationForBraze = false
                tabLayout.getTabAt(NOTIFICATION_INDEX)?.select()
            }

            AppInfomation.webPageUrlForBraze?.let {
                AppInfomation.webPageUrlForBraze = null
                this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            }

            AppInfomation.mailForBraze?.let {
                AppInfomation.mailForBraze = null
                this.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(it)))
            }
        }

        badgeReload()
        inAppMessageSetting()
    }

    override fun onResume() {
        super.onResume()

        AppInfomation.mainActivity ?: run {
            AppInfomation.mainActivity = this
        }

        if (AppInfomation.isNotificationDetailFinish){
            AppInfomation.isNotificationDetailFinish = false
            finish()
        }

        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(this)
    }

    override fun onPause() {
        super.onPause()

        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(this)
    }

    override fun onDestroy() {
        inAppMessageReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        inAppMessageReceiver = null
        super.onDestroy()
    }

    /**
     * 画面遷移の戻るの処理
     */
    override fun onBackPressed() {
        val fragment = viewPager.currentFragment(viewPager.currentItem)
        fragment?.let {
            val manager = it.childFragmentManager
            if (1 < manager.backStackEntryCount) {
                manager.popBackStack()
            } else {
                if (findViewById<CustomViewPager>(R.id.pager).currentItem != HOME_INDEX) {
                    if (findViewById<CustomViewPager>(R.id.pager).currentItem == MYPAGE_INDEX) {
                        val fragment1 = manager.findFragmentById(R.id.root_frame)
                        if (fragment1 is MyPageFragment) {
                            val firstUrl = fragment1.webViewFragment?.firstUrl
                            if (firstUrl != null) {
                                fragment1.webViewFragment?.reloadFirstURL()
                            } else {
                                fragment1.webViewFragment?.webView?.goBack()
                            }
                        }
                    } else {
                        tabLayout.getTabAt(HOME_INDEX)?.select()
                    }
                } else {
                    finish()
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            QRREAD_REQUEST -> {
                if (resultCode == QrReadActivity.RESULT_CODE && data?.hasExtra(qrAPIData) == true) {
                    qrCompletion?.let {
                        val qrcode = data.getStringExtra(qrAPIData)!!
                        qrCompletion!!(qrcode)
                    }
                }
            }
            ADDMYSS_REQUEST -> {
                data?.let {
                    shakenAddMySSCompletion?.let {
                        if (data.hasExtra(sCode)) {
                            val sscd = data.getStringExtra(sCode)!!
                            shakenAddMySSCompletion!!(sscd)
                        }
                    }
                }
            }
            MYSS_SELECT_REQUEST -> {
                println(resultCode)
            }
            MYSS_LIST_SELECT_REQUEST -> {
                if(resultCode == MyssSelectListActivity.RESULT_CODE && data?.hasExtra(selectMyssCode) == true) {
                    myssListSelectCompletion?.let { publicFunction ->
                        val code = data.getStringExtra(selectMyssCode)!!
                        publicFunction(code)
                    }
                }
            }
            MYSS_RE_SELECT_REQUEST -> {
                this.selectTab(HOME_INDEX, null as Map<String, String>?)
            }
        }
    }

    fun openQRRead(completion:(qrCode: String) -> Unit) {
        qrCompletion = completion

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // カメラ権限を許可していない場合.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), QRCAMERA_REQUEST)
        } else {
            // カメラ権限を許可済みの場合.
            val intent = Intent(this, QrReadActivity::class.java)
            startActivityForResult(intent, QRREAD_REQUEST)
        }
    }

    fun addMySS(url: String, completion: (shakenSSCode: String) -> Unit) {
        this.shakenAddMySSCompletion = completion

        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra(addMySsUrl, url)

        startActivityForResult(intent, ADDMYSS_REQUEST)
    }

    fun mySSSelect(homeApi: HomeAPIResponse) {
        val intent = Intent(this, MyssSelectActivity::class.java)
        intent.putExtra(homeApiDataName, homeApi)

        startActivityForResult(intent, MYSS_SELECT_REQUEST)
        overridePendingTransition(0, 0)
    }

    fun mySSListSelect(homeApi: HomeAPIResponse, nowSScd: String, myssListSelectCompletion: (sscd: String) -> Unit) {
        this.myssListSelectCompletion = myssListSelectCompletion
        val intent = Intent(this, MyssSelectListActivity::class.java)
        intent.putExtra(homeApiDataName, homeApi)
        intent.putExtra(selectMyssCode, nowSScd)

        startActivityForResult(intent, MYSS_LIST_SELECT_REQUEST)
    }

    fun badgeReload() {
        PopinfoUtilsAsync.updateMessages(this, object: PopinfoAsyncCallback<Boolean>() {
                    override fun onResponse(aBoolean: Boolean?) {

                    }
                })

        if (AppInfomation.tsid == null) {
            showTsidIsNullDialog()
            return
        }
        val config = NoReadNotificationConfig()
        APIAccess.Access(config) { result ->
            result.onSuccess {

                // Braze はカードをまだ受け取っていないとき -1 を返すので、0 件として数える
                val count = (it as NoReadNotificationResponse).msgCnt + PopinfoUtils.getUnreadMessagesCount(this) + Braze.getInstance(this).getContentCardUnviewedCount().coerceAtLeast(0)
                this.runOnUiThread {
                    if (count == 0) {
                        badge.visibility = View.INVISIBLE
                    } else {
                        badge.text = String.format("  %s  ", count)
                        badge.visibility = View.VISIBLE
                    }
                }
            }

            result.onFailure {
                if (AppInfomation.error == 503) {
                    this.defaultAPIError(it) { dialogInterface: DialogInterface, i: Int ->
                        // OKタップ(画面を閉じる)
                        this.finish()
                    }
                    return@Access
                }
                AppInfomation.retryCount += 1
                this.defaultAPIError(it) { dialogInterface: DialogInterface, i: Int ->
                    // OKタップ(リトライ)
                    this.badgeReload()
                }
                return@Access
            }
        }
    }

    /**
     * お知らせ一覧APIから該当するお知らせを探し、お知らせ詳細へブロードキャストする.
     */
    fun accessNotificationAPIConfig(detailInfo: NoDetailInfo) {
        if (AppInfomation.tsid == null) {
            showTsidIsNullDialog()
            return
        }

        val api = NotificationAPIConfig()
        APIAccess.Access(api) { result ->
            result.onSuccess {
                it as NotificationAPIResponse

                val notifications = it.notificationArray
                notifications?.let {
                    var infomation: NotificationInfomation? = null
                    for (notification in it) {
                        if (notification.sscd != detailInfo.sscd) continue
                        if (notification.infocd != detailInfo.infocd) continue

                        val info = NotificationInfomation(
                                notification.infocd,
                                notification.title,
                                notification.ssnm,
                                stringToDate(notification.updated_at, "yyyy/MM/dd HH:mm:ss")!!,
                                notification.read_status,
                                false,
                                notification.message,
                                notification.sscd,
                                null,
                                null,
                                false)

                        infomation = info
                        break
                    }

                    val intent = Intent(goNotificationDetailEvent)
                    if (infomation != null) {
                        intent.putExtra(INTEC_MESSAGE, infomation as Serializable)
                    } else {
                        val message = NotificationInfomation(
                                "-1",
                                "存在しないお知らせ",
                                "存在しない",
                                Date(),
                                false,
                                false,
                                "存在しないお知らせ",
                                "-1",
                                null,
                                null,
                                false)

                        intent.putExtra(INTEC_MESSAGE, message as Serializable)
                    }

                    LocalBroadcastManager.getInstance(MainApplication.shared.applicationContext).sendBroadcast(intent)
                }
            }
            result.onFailure {
                val isAuthentication = AppInfomation.error == 503
                if (isAuthentication) {
                    this.defaultAPIError(it) { dialogInterface: DialogInterface, i: Int ->
                        // OKタップ(画面を閉じる)
                        this.finish()
                    }
                } else {
                    AppInfomation.retryCount += 1
                    this.defaultAPIError(it) { dialogInterface: DialogInterface, i: Int ->
                        this.accessNotificationAPIConfig(detailInfo)
                    }
                }
                this.removeWaitView()
            }
        }
    }

    fun selectTabForMyPage() {
        val fragment = viewPager.currentFragment(MYPAGE_INDEX)
        fragment?.childFragmentManager?.popBackStack("root", 0)
    }

    fun selectTab(tab: Int, info: Map<String, String>?) {
        this.selectPageIntentInfomation = info
        tabLayout.getTabAt(tab)?.select()
        // 選択中のタブは再選択になりonPageSelectedが呼ばれないので、情報はここで選択のブロードキャストに載せる
        selectPageIntentInfomation?.let { map ->
            val intent = Intent(mainActivityPageSelectEvent).putExtra(selectPage, tab)
            map.forEach { (key, value) -> intent.putExtra(key, value) }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            selectPageIntentInfomation = null
        }
    }

    fun selectTab(tab: Int, completion: () -> Unit) {
        selectPageIntentInfomation = null
        tabLayout.getTabAt(tab)?.select()
        completion()
        removeWaitView()
    }


    /*
     * DEEPLINK 全走査メソッド.
     */
    fun deeplink(url: String): Boolean {
        var result = true

        if (url.contains("carlifesquare://home") || url.contains("carlifesquare://start")) {
            // カーライフスクエア-ホーム.
            tabLayout.getTabAt(HOME_INDEX)?.select()

        } else if (url.contains("carlifesquare://carinspectionestimate")) {
            // カーライフスクエア-車検見積もり.
            AppInfomation.deeplink = AppInfomation.deeplinkElement.CarInspectionEstimate

            tabLayout.getTabAt(CARCARE_INDEX)?.select()
        } else if (url.contains("carlifesquare://carinspectioncertificate")) {
            // カーライフスクエア-車検証一覧.
            AppInfomation.deeplink = AppInfomation.deeplinkElement.CarInspectionCertificate
            tabLayout.getTabAt(MYPAGE_INDEX)?.select()
        } else if (url.contains("carlifesquare://carinspection")) {
            // カーライフスクエア-車検車一覧.
            AppInfomation.deeplink = AppInfomation.deeplinkElement.CarInspection

            tabLayout.getTabAt(CARCARE_INDEX)?.select()
        } else if (url.contains("carlifesquare://carcare")) {
            // カーライフスクエア-Mysサービス
            AppInfomation.deeplink = AppInfomation.deeplinkElement.CarCare

            tabLayout.getTabAt(CARCARE_INDEX)?.select()
        } else if (url.contains("carlifesquare://carlease")) {
            // カーライフスクエア-リースサービス
            AppInfomation.deeplink = AppInfomation.deeplinkElement.CarLease

            tabLayout.getTabAt(CARCARE_INDEX)?.select()

        }
        /**
         * Action-マイページお客様情報.
         */
        else if (url.contains("carlifesquare://customerinformation")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.CustomerInformation
            tabLayout.getTabAt(MYPAGE_INDEX)?.select()

            // セグメント画面を開く.
            val segmentIntent = Intent(this, PopinfoSegmentActivity::class.java)
            this.startActivity(segmentIntent)

        }
        /**
         * ディープリンクでそのままブラウザへ飛ぶ
         */
        else if (url.contains("carlifesquare://openurl?url=")) {

            // URL切り取り.
            val matchPart = "?url="
            val parts = url.split(matchPart)
            var urlText = ""
            // 上手く取れる場合.
            if (parts.size == 2) {
                urlText = parts[1].trim()
            }

            if (urlText.isNotEmpty()) {
                // PopinfoIDを取得.
                val popinfoID = Popinfo.getPopinfoId(this)

                AnalyticsManager.sendEvent("DeepLink", mapOf(
                        "OPEN_URL" to "TAP",
                        "url" to urlText,
                        "popinfoId" to popinfoID
                ))

                val p = ShapingUrlParam(this.applicationContext)
                val url = p.addPopinfoIDforURL(addSSCdToUrl(urlText))

                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this.startActivity(browserIntent)
            }
        }
        /**
         * プッシュ通知詳細.
         */
        else if  (url.contains("carlifesquare://notificationdetail?type=") && url.contains("&id=")) {
            tabLayout.getTabAt(NOTIFICATION_INDEX)?.select()

            // パラメータを分離してブロードキャスト.
            val params = getNotificationDetailParams(url)
            sendBroadcastToNotification(params.first, params.second, params.third)
        }
        /**
         * 洗車ホーム.
         */
        else if (url.contains("carlifesquare://carwashhome")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.CarWash
            tabLayout.getTabAt(HOME_INDEX)?.select()
        } else if (url.contains("carlifesquare://othercoupon")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.OtherCoupon
            tabLayout.getTabAt(HOME_INDEX)?.select()
        } else if (url.contains("carlifesquare://thecard")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.TheCard
            tabLayout.getTabAt(HOME_INDEX)?.select()
        } else if (url.contains("carlifesquare://opass")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.Opass
            tabLayout.getTabAt(HOME_INDEX)?.select()
        } else if (url.contains("carlifesquare://cashbackpoint")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.Point
            tabLayout.getTabAt(HOME_INDEX)?.select()
        }
        /**
         * JPPOPINFOからのDeepLink
         * URLにポイントID等をつけてjpPopinfoCouponUrlにセットする
         */
        else if (url.contains("carlifesquare://jp.popinfo.coupon")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.JpPopinfoCoupon

            val appParamKeys = setOf("popinfo_id", "bcle_id", "qr_code", "ss_name", "tsid", "otoken")
            val params = url.split("?").getOrElse(1) { "" }.split("&").filter { param ->
                Uri.decode(param.substringBefore("=")).trim() !in appParamKeys
            }.joinToString("&")
            AppInfomation.jpPopinfoCouponUrl = ENVIRONMENT.getCouponURL() + "?popinfo_id=" +
                    "${Popinfo.getPopinfoId(MainApplication.shared.applicationContext)}&bcle_id=${AppInfomation.homeAPIResponse?.customer?.b_cleID}" +
                    "&qr_code=${AppInfomation.homeAPIResponse?.customer?.qr_code}&ss_name=${AppInfomation.homeAPIResponse?.best_myss?.name}&tsid=" +
                    "${AppInfomation.tsid}&otoken=${AppInfomation.oneTimeToken}&${params}${AppInfomation.versioningParams()}"

            tabLayout.getTabAt(HOME_INDEX)?.select()

        }
        /**
         * 給油履歴タブへ移動.
         */
        else if (url.contains("carlifesquare://refuelinghistory")) {
            tabLayout.getTabAt(HISTORY_INDEX)?.select()
        }
        /**
         * Action-マイページMark-2.
         */
        else if (url.contains("carlifesquare://mypagemark2")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.MyPageMark2
            tabLayout.getTabAt(MYPAGE_INDEX)?.select()
        }
        /**
         * カーライフスクエア-QRReadRule.
         */
        else if (url.contains("carlifesquare://qrrule")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.QRRule
            tabLayout.getTabAt(HOME_INDEX)?.select()
        }
        /**
         * マイページ.
         */
        else if (url.contains("carlifesquare://mypage")) {
            AppInfomation.deeplink = AppInfomation.deeplinkElement.MyPage
            tabLayout.getTabAt(HOME_INDEX)?.select()
        } else if (url.contains("carlifesquare://addss")) {
            // SS追加画面起動.
            val navigationShowing = !isLocationPermissionGranted()

            val currentURL = WebViewFragment.myssSettingURL(if (navigationShowing) 5 else 4)
            val title = "SSを追加"

            setWebViewFragment(currentURL, title)
        }
        /**
         * アカウント削除(登録情報削除)
         */
        else if (url.contains("carlifesquare://deleteregistration")) {
            val urlPrefix = ENVIRONMENT.getWebviewDomein()
            val userInfoApi = AppInfomation.userInfoAPIResponse!!

            val url = urlPrefix + "/accountDelete/confirm?" + getParamsForDeleteAccount(userInfoApi)
            val title = "登録情報の削除"

            setWebViewFragment(url, title)
        }
        /**
         * マイページ情報引き継ぎ
         * theカードの引き継ぎ画面を表示
         */
        else if (url.contains("carlifesquare://mailaddresshandover")) {
            confirmTakeOver {
                if (it) {
                    val urlPrefix = ENVIRONMENT.getTheCardDomain()
                    val currentURL = urlPrefix + "/BCL0203.aspx?tsid=" + AppInfomation.tsid + "&ot=" + AppInfomation.oneTimeToken + "&frm=mypage"
                    val title = "情報引き継ぎ"

                    setWebViewFragment(currentURL, title)
                } else {
                    val fragment = AvoidTakeOverDialogFragment()
                    fragment.show(supportFragmentManager, "")
                }
            }
        }
        /**
         * URLの場合システムブラウザを起動.
         */
        else if (url.contains("https://") || url.contains("http://")){
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            this.startActivity(browserIntent)
        } else {
            result = false
        }

        removeWaitView()

        return result
    }

    private fun confirmTakeOver(completion: (visible: Boolean) -> Unit) {
        val api = InspectionAPIConfig()
        APIAccess.Access(api) { result ->
            result.onSuccess {
                it as InspectionAPIResponse
                runOnUiThread { completion(it.inspectionCount == 0) }
            }
            result.onFailure {
                if (AppInfomation.error == 503) {
                    this.defaultAPIError(it) { dialogInterface: DialogInterface, i: Int -> }
                } else {
                    AppInfomation.retryCount += 1
                    this.defaultAPIError(it) { dialogInterface: DialogInterface, i: Int -> confirmTakeOver(completion) }
                }
            }
        }
    }

    private fun getParamsForDeleteAccount(userInfoApi: UserInfoAPIResponse): String {
        return "tsid=" + AppInfomation.tsid + "&popinfoid=" +
                AppInfomation.popinfoID + "&otoken=" + AppInfomation.oneTimeToken + (if (AppInfomation.authId == "") "" else "&authid=" + AppInfomation.authId) +
                AppInfomation.versioningParams() + "&card_type=" + userInfoApi.the_card.type + "&qr_pay_state=" + userInfoApi.qrPay.state
    }

    private fun setWebViewFragment(url: String, name: String) {
        val fragment = viewPager.currentFragment(MYPAGE_INDEX) ?: return

        val currentFragment = fragment.childFragmentManager.findFragmentById(R.id.root_frame)
        val mypageFragment = if (currentFragment is MyPageFragment) currentFragment else null

        val transaction = fragment.childFragmentManager.beginTransaction()
        transaction?.run {
            if (url.contains("BCL0203.aspx") || url.contains("BCL0204.aspx")) {
                replace(R.id.root_frame, WebViewFragment.getFragment(url, true, name) { visible ->
                    mypageFragment?.navigationHeader?.backButtonVisible(visible)
                })
            } else {
                replace(R.id.root_frame, WebViewFragment.getFragment(url, true, name))
            }

            addToBackStack(null)
            commit()
        }
    }

    /**
     * インアップメッセージをクリックされた時の画面遷移
     */
    private fun inAppMessageSetting() {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    val urlString = intent.getStringExtra("url")
                    urlString?.let { url ->
                        // オンボーディング消す.
                        if (onboarding.isShowing()) {
                            onboarding.close()
                        }

                        deeplink(url)
                    }
                }
            }
        }

        inAppMessageReceiver = receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(inAppMessageEvent))
    }

    /**
     * Webviewフラグメントをセットする.
     */
    private fun setWebViewPage(position: Int, url: String, haveNavigationBar: Boolean = true, title: String? = null) {
        viewPager.currentFragment(position)?.let { fragment ->
            val transaction = fragment.childFragmentManager.beginTransaction()
                transaction?.run {
                    replace(R.id.root_frame, WebViewFragment.getFragment(url, haveNavigationBar, title))
                    addToBackStack(null)
                    commit()
                }
        }



    }

    /**
     * オンボーディングを表示する
     */
    fun showOnboarding(positionX: Float?  = null) {
        onboarding.show(positionX)
        onboarding.setButtonAction {
            viewPager.getHomeFragment()?.showInitialBenefitsDialog(true)
        }
    }

    fun isOnboardingShowed(): Boolean {
        return this.onboarding.isShowed()
    }


    /**
     * DeeplinkのNotificationDetailを処理.
     */
    private fun getNotificationDetailParams(url: String): Triple<String, String, String> {
        val params = url.split("?")[1].split("&")
        val type = params[0].replace("type=", "")
        val id = params[1].replace("id=", "")
        val sscd = if (params.size == 3) params[2].replace("sscd=", "") else ""
        return Triple(type, id, sscd)
    }

    /**
     * DeeplinkのNotificationDetailのBroadcast処理.
     */
    private fun sendBroadcastToNotification(type: String, id: String, sscd: String) {
        val intent = Intent(goNotificationDetailEvent)
        intent.putExtra(notificationDetailType, type)
        intent.putExtra(messageID, id)
        intent.putExtra(notificationDetailSScd, sscd)

        // 0.5秒後にブロードキャストする.
        Handler().postDelayed({
            LocalBroadcastManager.getInstance(MainApplication.shared.applicationContext).sendBroadcast(intent)
        }, 500)
    }
}
