package jp.co.lantera.Home

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import java.util.Date

import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.BannerDataConfig
import jp.co.lantera.API.Config.CarWashIssueCardAPIConfig
import jp.co.lantera.API.Config.HomeAPIConfig
import jp.co.lantera.API.Config.InitialBenefitsValueChargeAPIConfig
import jp.co.lantera.API.Config.UserInfoAPIConfig
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.API.S3Access
import jp.co.lantera.MainActivity
import jp.co.lantera.MainApplication
import jp.co.lantera.Notification.NotificationInfomation
import jp.co.lantera.R
import jp.co.lantera.RakutenPoint.LaunchIntentBuilder
import jp.co.lantera.RakutenPoint.RakutenPointCardUtils
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AppActivityLifecycleCallbacks
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonFragment
import jp.co.lantera.common.FirstCouponKey
import jp.co.lantera.common.FirstCouponTimeKey
import jp.co.lantera.common.authID
import jp.co.lantera.common.brazeMessageID
import jp.co.lantera.common.dateToString
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.firstCouponFlg
import jp.co.lantera.common.goNotificationDetailEvent
import jp.co.lantera.common.homeApiDataName
import jp.co.lantera.common.popinfoMessageID
import jp.co.lantera.common.qrPayState
import jp.co.lantera.common.simpleDialog
import jp.co.lantera.common.simpleDialogWithTwoButton
import jp.co.lantera.customView.CarWashCardView
import jp.co.lantera.customView.CarouselViewPager
import jp.co.lantera.customView.DPayUnableView
import jp.co.lantera.customView.GuideView
import jp.co.lantera.customView.MenuTabView
import jp.co.lantera.customView.QRPayView
import jp.co.lantera.customView.RefuelingCouponView
import jp.co.lantera.customView.ScrollViewWithListener
import jp.quavalor.popinfo.sdk.Popinfo
import jp.quavalor.popinfo.sdk.data.PopinfoMessage

import kotlin.jvm.internal.Ref

import org.json.JSONArray

import unnamed.ENVIRONMENT

/**
 * ホーム画面
 * Loads the top page data each time it resumes and hands the result to HomeApiResultHandler, which
 * fills the views below and calls back into this fragment.
 */
class HomeFragment : CommonFragment() {

    companion object {
        /** d払い設定済みのQR決済状態 */
        const val QR_PAY_STATE_D_PAYMENT = "3"
    }

    /** ポイント明細を表示できるか */
    var isPointOK = false
    /** マイSS名 */
    var ssName = ""
    /** 洗車のチャージ中止状態 */
    var isCarwashChargeDiscontinued = false
    /** 初回特典金額（表示用、"1,000"の形式） */
    var initialBenefitValue = "1,000"

    /** ログイン状態（ユーザー情報取得後に設定） */
    private var isLogin = false
    /** 認証ID（ユーザー情報取得後に設定） */
    private var authId = ""

    /** オンボーディングを表示するか（洗車情報取得後に設定） */
    private var isShowOnboarding = false
    /** オンボーディングの吹き出し位置（タブ確定後に設定） */
    private var onboardingPositionX: Float? = null
    /** タブの数が確定したか */
    private var isMenuTabFixed = false

    /**
     * Shared with HomeApiResultHandler and FirstCouponCallback, so a value written by either side
     * is seen by the next load.
     */
    private val firstCoupon = Ref.IntRef()
    private val firstCouponUseTime = Ref.ObjectRef<Date>()
    /** SS未選択の読み込みが残した待機ビュー（HomeApiResultHandlerは消さない）を次の読み込みが引き継ぐか */
    private var isWaitViewLeft = false

    lateinit var scrollViewWithListener: ScrollViewWithListener
    lateinit var menuTab: MenuTabView
    lateinit var qrPayView: QRPayView
    lateinit var rennoRiaLabel: TextView
    lateinit var appPayInfoView: TextView
    lateinit var dPayUnableView: DPayUnableView
    lateinit var rennoRiaView: RefuelingCouponView
    lateinit var carWashCard: CarWashCardView
    lateinit var guide: GuideView
    var carouselView: CarouselViewPager? = null
    var commonPointDialog: CommonPointDialogFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // ホームタブが選択されたときに表示を更新する（ディープリンクもここで処理される）
        setReceiver(MainActivity.HOME_INDEX) { intent ->
            loadHomeData()
            // Webページのクーポンのリンクから来た場合はクーポンページを表示する
            intent?.getStringExtra("popinfo")?.let { showCouponPage(it) }
        }

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scrollViewWithListener = view.findViewById(R.id.scrollViewWithListener)
        menuTab = view.findViewById(R.id.menuTab)
        qrPayView = view.findViewById(R.id.qrPayView)
        rennoRiaLabel = view.findViewById(R.id.rennoRiaLabel)
        appPayInfoView = view.findViewById(R.id.appPayInfoView)
        dPayUnableView = view.findViewById(R.id.dPayUnableView)
        rennoRiaView = view.findViewById(R.id.refuelingCouponView)
        carWashCard = view.findViewById(R.id.carWashCard)
        guide = view.findViewById(R.id.guide)
        carouselView = view.findViewById(R.id.carouselView)

        // 読み込みが終わるまで表示しない（HomeApiResultHandlerで表示する）
        scrollViewWithListener.visibility = View.INVISIBLE
        guide.hidden()

        // タブをタップしたら該当の位置までスクロールする
        menuTab.setTabAction { index ->
            setTabPositions(view)
            val y = when (index) {
                MenuTabView.CAR_WASH_TAB_INDEX -> menuTab.carWashY
                MenuTabView.COUPON_TAB_INDEX -> menuTab.couponY
                MenuTabView.BANNER_TAB_INDEX -> menuTab.bannerY
                else -> 0f
            }
            scrollViewWithListener.smoothScrollTo(0, y.toInt())
        }

        // スクロール位置に合わせてタブの選択状態を変える
        scrollViewWithListener.setOnScrollListener(object :
            ScrollViewWithListener.OnScrollChangedListener {
            override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
                setTabPositions(view)
                menuTab.setTabStatus(y)
            }

            override fun onScrollToBottom(y: Int) {
                menuTab.setBottomTapClear()
            }
        })

        // 洗車ガイドのページは親のroot_frameに重ねる
        guide.setButtonAction { webViewFragment ->
            showWebViewFragment(webViewFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        versionUpCheck {
            activity?.runOnUiThread { loadHomeData() }
        }
    }

    override fun onPause() {
        super.onPause()
        carouselView?.stopScroll()
    }

    /**
     * ホーム画面データを取得する
     * The wait view is removed by HomeApiResultHandler on success and here on failure.
     */
    private fun loadHomeData() {
        val mainActivity = activity as? MainActivity ?: return
        val view = view ?: return
        val sp = PreferenceManager.getDefaultSharedPreferences(mainActivity)

        // 初回クーポンの状態を読み込む
        firstCoupon.element = sp.getInt(FirstCouponKey, 1)
        val useTime = sp.getLong(FirstCouponTimeKey, 0L)
        firstCouponUseTime.element = if (useTime > 0L) Date(useTime) else null

        // ユーザー情報を取得するまで給油クーポンは使用できない
        rennoRiaView.setEnableUseButton(false)

        // 読み込みごとに1回出して1回消す。SS未選択で残した分は重ねずに引き継ぐ
        if (isWaitViewLeft) isWaitViewLeft = false else mainActivity.setWaitView()
        APIAccess.Access(HomeAPIConfig(firstCoupon.element)) { result ->
            result.onSuccess { homeAPI ->
                isWaitViewLeft = homeAPI.best_myss == null
                HomeApiResultHandler(homeAPI, this, view, mainActivity, sp, firstCoupon, firstCouponUseTime)(true)
            }
            result.onFailure { e ->
                mainActivity.runOnUiThread {
                    mainActivity.removeWaitView()
                }
                // メンテナンス中は終了、それ以外はリトライ
                if (AppInfomation.error == 503) {
                    mainActivity.defaultAPIError(e) { _, _ ->
                        mainActivity.finish()
                    }
                } else {
                    AppInfomation.retryCount++
                    mainActivity.defaultAPIError(e) { _, _ ->
                        loadHomeData()
                    }
                }
            }
        }
    }

    /**
     * 4つのレイアウト（DL店会員、カード会員、仮登録店会員、利用停止店会員）の表示を切り替える
     */
    fun showLayout(view: View, dlMember: Int, cardMember: Int, tempCard: Int, stopCard: Int) {
        view.findViewById<LinearLayout>(R.id.dlMemberLayout).visibility = dlMember
        view.findViewById<LinearLayout>(R.id.cardMemberLayout).visibility = cardMember
        view.findViewById<LinearLayout>(R.id.tempCardLayout).visibility = tempCard
        view.findViewById<LinearLayout>(R.id.stopCardLayout).visibility = stopCard
    }

    /**
     * メニュータブのスクロール位置を各セクションの位置に合わせる
     */
    private fun setTabPositions(view: View) {
        menuTab.setCarWashPosition(view.findViewById(R.id.carWashSection))
        menuTab.setCouponPosition(view.findViewById(R.id.couponSection))
        menuTab.setBannerPosition(view.findViewById(R.id.bannerSection))
    }

    /**
     * WebViewを親のroot_frameに表示する
     * With no parent fragment nothing is shown.
     */
    private fun showWebViewFragment(webViewFragment: WebViewFragment) {
        parentFragment?.childFragmentManager?.beginTransaction()?.also { ft ->
            ft.replace(R.id.root_frame, webViewFragment)
            ft.addToBackStack(null)
            ft.commit()
        }
    }

    /**
     * カードサイトのページを表示する
     * For example "BCL0201.aspx" gives theCardDomain + "/BCL0201.aspx?tsid=...&ot=...&frm=top"
     * (ホーム画面からは frm=top、WebViewFragmentの支払い方法選択と同じ)。
     */
    private fun showTheCardPage(page: String, parameters: String = "") {
        val url = "${ENVIRONMENT.getTheCardDomain()}/$page?tsid=${AppInfomation.tsid}&ot=${AppInfomation.oneTimeToken}$parameters&frm=top"
        showWebViewFragment(WebViewFragment.getFragment(url, true, getHeaderName(url)))
    }

    /** コスモ・ザ・カードの登録画面を表示する */
    fun showCosmoTheCardPage() {
        showTheCardPage("BCL0201.aspx")
    }

    /** コスモ・ザ・カード・オーパスの入会画面を表示する */
    fun showOpassPage() {
        showWebViewFragment(WebViewFragment.getFragment(getCertificationPageUrl("HomeOpass"), true))
    }

    /** ハウスカードの入会画面を表示する */
    fun showHousePage() {
        showWebViewFragment(WebViewFragment.getFragment(getCertificationPageUrl("HomeHouse"), true))
    }

    /** ポイント明細を表示する */
    fun showPointDetailPage() {
        showTheCardPage("BCL0701.aspx")
    }

    /** コスモSS Payの設定画面を表示する */
    fun showQRPayPage() {
        showTheCardPage("BCL1604.aspx", "&authid=${AppInfomation.authId}")
    }

    /** 外部から渡されたクーポンページを表示する */
    fun showJpPopinfoCouponPage() {
        showWebViewFragment(WebViewFragment.getFragment(AppInfomation.jpPopinfoCouponUrl, true))
    }

    /** クーポンのリンクのパラメータでクーポンページを表示する */
    private fun showCouponPage(query: String) {
        val home = AppInfomation.homeAPIResponse ?: return
        showWebViewFragment(WebViewFragment.getFragment(ENVIRONMENT.getCouponURL() + "?popinfo_id=${Popinfo.getPopinfoId(MainApplication.shared.applicationContext)}&bcle_id=${home.customer.b_cleID}&qr_code=${home.customer.qr_code}&ss_name=${home.best_myss?.name}&tsid=${AppInfomation.tsid}&otoken=${AppInfomation.oneTimeToken}&$query${AppInfomation.versioningParams()}", true))
    }

    /** 設定（サポート）画面を表示する */
    fun showSupport() {
        showSupportPage()
    }

    /**
     * 給油クーポンの詳細画面を表示する
     * The QR payment state and auth ID come from the last user info response.
     */
    fun showCouponView(homeAPI: HomeAPIResponse, firstflg: Int) {
        val activity = activity ?: return
        val intent = Intent(activity, RennoRiaDetailsActivity::class.java)
        intent.putExtra(homeApiDataName, homeAPI)
        intent.putExtra(qrPayState, qrPayView.qrPayState())
        intent.putExtra(firstCouponFlg, firstflg)
        intent.putExtra(authID, qrPayView.authId())
        startActivity(intent)
    }

    /**
     * バナーデータを取得する
     * completion gets null when the banner JSON could not be read.
     */
    fun getBannerData(completion: (JSONArray?) -> Unit) {
        S3Access.getBannerData(BannerDataConfig()) { response ->
            completion(response.data)
        }
    }

    /**
     * ログイン状態を確認する
     * Fetches the user info, applies the QR payment state to the home views, then calls completion
     * with (take-over state, login state, auth ID).
     */
    fun checkLoginState(completion: (Boolean, Boolean, String) -> Unit) {
        APIAccess.Access(UserInfoAPIConfig()) { result ->
            result.onSuccess { userInfo ->
                AppInfomation.userInfoAPIResponse = userInfo
                isLogin = userInfo.isLogin()
                authId = userInfo.id.auth_id

                // QRPayViewとRefuelingCouponViewは自身でUIスレッドに切り替える
                qrPayView.setUserInfoAPIInfo(userInfo)
                qrPayView.setVisible()
                rennoRiaView.setUserInfoAPIInfo(userInfo)
                rennoRiaView.setEnableUseButton(true)
                activity?.runOnUiThread {
                    // d払い設定済みでd払い未導入SSの場合のみ表示
                    dPayUnableView.setVisibility(qrPayView.qrPayState() == QR_PAY_STATE_D_PAYMENT && qrPayView.isDPayUnableSS())
                    appPayInfoView.text = userInfo.getAppPayInfo()
                    appPayInfoView.visibility = if (userInfo.getAppPayInfo() != "") View.VISIBLE else View.GONE
                    guide.authId = authId
                    carWashCard.authId = authId
                }

                completion(userInfo.isTakeOver(), userInfo.isLogin(), userInfo.id.auth_id)
            }
            result.onFailure { e ->
                val activity = activity ?: return@onFailure
                if (AppInfomation.error == 503) {
                    activity.defaultAPIError(e) { _, _ ->
                        activity.finish()
                    }
                } else {
                    AppInfomation.retryCount++
                    activity.defaultAPIError(e) { _, _ ->
                        checkLoginState(completion)
                    }
                }
            }
        }
    }

    /**
     * 洗車の残高を更新する
     */
    fun updateValueAmount() {
        APIAccess.Access(HomeAPIConfig(firstCoupon.element), null, UpdateValueAmountCallback(this, isLogin))
    }

    /**
     * オンボーディングを表示するかを設定する
     * Onboarding waits for the menu tab, because the balloon points at the car wash tab.
     */
    fun setShowOnboarding(isShow: Boolean) {
        isShowOnboarding = isShow
        if (isShowOnboarding && isMenuTabFixed) {
            (activity as? MainActivity)?.showOnboarding(onboardingPositionX)
        }
    }

    /**
     * タブの数が確定したときに呼ばれる
     * @param offsetY 洗車タブのx座標（タブが3つの場合はnull）
     */
    fun showOnboarding(offsetY: Float?) {
        onboardingPositionX = offsetY
        isMenuTabFixed = true
        if (isShowOnboarding) {
            (activity as? MainActivity)?.showOnboarding(offsetY)
        }
    }

    /**
     * 初回特典ダイアログを表示する
     * @param isShowCheckBox true: 自動表示（チェックボックスあり）, false: お試し受け取りボタンから
     */
    fun showInitialBenefitsDialog(isShowCheckBox: Boolean) {
        val activity = activity ?: return
        if (isShowCheckBox) {
            // チャージ中止中、または表示条件を満たさない場合は自動表示しない
            if (isCarwashChargeDiscontinued || !carWashCard.isAvailableInitialBenefitsDialog()) return
        } else {
            if (!carWashCard.isAvailableInitialBenefitsDialogOnTrial()) return
        }

        val dialog = InitialBenefitsDialogFragment()
        dialog.arguments = Bundle().apply {
            putBoolean(InitialBenefitsDialogFragment.ARGUMENTS_KEY_SHOW_CHECK_BOX, isShowCheckBox)
            putString(InitialBenefitsDialogFragment.ARGUMENTS_KEY_INITIAL_BENEFIT_VALUE, initialBenefitValue)
            putString(InitialBenefitsDialogFragment.ARGUMENTS_KEY_SS_NAME, ssName)
        }
        dialog.show(activity.supportFragmentManager, "") {
            chargeInitialBenefits()
        }
    }

    /**
     * 初回特典金額をチャージする
     * A card is issued first when none has been issued yet. The balance is refreshed on success.
     */
    private fun chargeInitialBenefits() {
        val mainActivity = activity as? MainActivity ?: return
        val ssCode = AppInfomation.bestMySSCd ?: ""
        val charge: (String, String) -> Unit = { cardNo, pinCd ->
            APIAccess.Access(
                InitialBenefitsValueChargeAPIConfig(authId, ssCode, cardNo, pinCd, carWashCard.getInitialBenefitValue() ?: 1000)
            ) { result ->
                mainActivity.runOnUiThread {
                    mainActivity.removeWaitView()
                }
                result.onSuccess {
                    updateValueAmount()
                }
                result.onFailure { e ->
                    mainActivity.defaultAPIError(e, null)
                }
            }
        }

        mainActivity.setWaitView()
        val cardNo = carWashCard.getCardNo()
        if (carWashCard.isCardIssued() && cardNo != null) {
            charge(cardNo, carWashCard.getPinCd() ?: "")
        } else {
            // 洗車券を発券してからチャージする
            APIAccess.Access(CarWashIssueCardAPIConfig(authId, ssCode)) { result ->
                result.onSuccess {
                    charge(it.cardNo, it.pinCd)
                }
                result.onFailure { e ->
                    mainActivity.runOnUiThread {
                        mainActivity.removeWaitView()
                    }
                    mainActivity.defaultAPIError(e, null)
                }
            }
        }
    }

    /**
     * 引き継ぎ済みダイアログを表示する
     * The take-over flag is set before the activity finishes.
     */
    fun showTakeOverDialog() {
        activity?.let { activity ->
            val message = activity.getString(R.string.message_take_over)
            activity.simpleDialog("", message, "OK") { _, _ ->
                AppActivityLifecycleCallbacks.takeOver = true
                activity.finish()
            }
        }
    }

    /**
     * 外部アプリ・サイトを開く前の確認ダイアログを表示する
     * Either button re-enables the point dialog's rows, which are disabled when tapped.
     */
    private fun showLaunchConfirmDialog(message: String, launch: () -> Unit) {
        val activity = activity ?: return
        activity.simpleDialogWithTwoButton(null, message, "OK", "キャンセル",
            DialogInterface.OnClickListener { _, _ ->
                commonPointDialog?.enableButton()
                launch()
            },
            DialogInterface.OnClickListener { _, _ ->
                commonPointDialog?.enableButton()
            })
    }

    /** 楽天ポイントカードアプリを確認ダイアログの後に起動する */
    fun launchRakutenPointPartnerWithConfirmationDialog() {
        val context = context ?: return
        // 未インストールの場合はGoogle Playを開く
        val message = if (RakutenPointCardUtils.isPointPartnerAppInstalled(context)) {
            "楽天ポイントカードアプリを起動します。"
        } else {
            "楽天ポイントカードアプリのダウンロードページを開きます。"
        }
        showLaunchConfirmDialog(message) {
            startActivity(
                LaunchIntentBuilder(context)
                    .appId(RakutenPointCardUtils.APP_ID)
                    .appKey(RakutenPointCardUtils.APP_KEY)
                    .build()
            )
        }
    }

    /** ｄポイントカードを確認ダイアログの後に開く */
    fun launchDPointConfirmDialog() {
        showLaunchConfirmDialog("ｄポイントカードを表示します。") {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ENVIRONMENT.getDPointUrl())))
        }
    }

    /** AEONポイント（iAEON）を確認ダイアログの後に開く */
    fun launchIAeonConfirmDialog() {
        showLaunchConfirmDialog("iAEONアプリを開きます。") {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ENVIRONMENT.getIAeonUrl())))
        }
    }

    /**
     * 比較用のカテゴリーを取得する
     * All inspection categories ("shaken_remind", "shaken_complete", ...) compare as "shaken".
     */
    fun getCompareCategory(category: String): String {
        return if (category.contains("shaken")) "shaken" else category
    }

    /**
     * カテゴリーの表示優先順位を取得する（値が小さいほど優先）
     */
    fun getCategoryOrder(category: String): Int {
        return when (category) {
            "shaken" -> 0
            "" -> 2
            else -> 1
        }
    }

    /**
     * お知らせエリアを表示する
     * Exactly one of noRead and info is expected. Tapping opens the notification tab and its detail.
     */
    fun setNotificationArea(view: View, noRead: PopinfoMessage?, info: NotificationInfomation? = null) {
        activity?.runOnUiThread {
            val notificationView = view.findViewById<RelativeLayout>(R.id.notificationLayout)
            val title = noRead?.title ?: info?.title
            val date = if (noRead != null) Date(noRead.sentTime) else info?.date
            if (title == null || date == null) {
                notificationView.isVisible = false
                return@runOnUiThread
            }
            view.findViewById<TextView>(R.id.notificationTitle).text = title
            view.findViewById<TextView>(R.id.notificationDate).text = dateToString(date, "yyyy/MM/dd HH:mm")
            notificationView.isVisible = true
            notificationView.setOnClickListener {
                val intent = Intent(goNotificationDetailEvent)
                if (noRead != null) {
                    intent.putExtra(popinfoMessageID, noRead.id)
                } else {
                    intent.putExtra(brazeMessageID, info?.id)
                }
                (activity as? MainActivity)?.selectTab(MainActivity.NOTIFICATION_INDEX, null as Map<String, String>?)
                // タブ切り替え後にブロードキャストする
                context?.let { context ->
                    showDelayed {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                }
            }
        }
    }
}
