/*
 * Handles the result of the home API call. On success it records the chosen station code and sends
 * an analytics screen name based on the card type. It then starts a background task on its own
 * thread and, separately, binds the response onto the home screen on the UI thread. The handler
 * shares state through fields on the fragment (point flag, station name, payment and coupon views,
 * benefit value, dialogs) and through `AppInfomation` globals. Inside the UI block the order
 * matters: coupon and QR views receive the response before `checkLoginState`, and the wait view is
 * removed before banners and deep links run.
 */
package jp.co.lantera.Home

import android.content.SharedPreferences
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Date

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.MainActivity
import jp.co.lantera.MainApplication
import jp.co.lantera.R
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.EnvironmentSetting
import jp.co.lantera.common.showSSSelectDialog
import jp.co.lantera.common.BestMyssSelectPreferenceKey
import jp.co.lantera.common.convertDp2Px
import jp.co.lantera.customView.CouponView
import jp.co.lantera.customView.RefuelingCouponView
import jp.quavalor.popinfo.sdk.Popinfo

import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

import unnamed.ENVIRONMENT

/**
 * A function object taking the success flag, so it can be passed directly as a completion
 * callback. `firstCoupon` and `firstCouponUseTime` are `Ref` holders, so the caller and
 * `FirstCouponCallback` work on the same mutable values rather than copies taken at construction.
 */
class HomeApiResultHandler(
    private val homeAPI: HomeAPIResponse,
    private val fragment: HomeFragment,
    private val view: View,
    private val mainActivity: MainActivity,
    private val sp: SharedPreferences,
    private val firstCoupon: Ref.IntRef,
    private val firstCouponUseTime: Ref.ObjectRef<Date>
) :
    (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // On failure nothing is bound and `removeWaitView` is not called by this handler.
        if (!success) return

        // Without a best station the global code becomes an empty string rather than keeping the
        // previous value.
        AppInfomation.bestMySSCd = homeAPI.best_myss?.code ?: ""

        // Only the three listed type codes get their own screen names; every other value,
        // including an unexpected one, is reported as HOME_CARD.
        when (homeAPI.the_card.type) {
            "000" -> AnalyticsManager.sendScreen(fragment.activity, "HOME_DOWNLOAD")
            "200" -> AnalyticsManager.sendScreen(fragment.activity, "HOME_CMS")
            "600" -> AnalyticsManager.sendScreen(fragment.activity, "HOME_BCLECARD")
            else -> AnalyticsManager.sendScreen(fragment.activity, "HOME_CARD")
        }

        // The background task runs in parallel with the UI binding below, and nothing orders the
        // two.
        thread {
            val backgroundTask = HomeApiBackgroundTask(fragment, homeAPI)
            backgroundTask()
        }

        // If the fragment is detached (activity is null), none of the screen binding, wait-view
        // removal or deep-link handling below happens.
        fragment.activity?.runOnUiThread {
            if (homeAPI.best_myss != null) {
                homeAPI.best_myss?.let {
                    // Only a station with `dispflg` 1 is added to the saved selection history.
                    if (it.dispflg == 1) {
                        // The stored set is copied before it is changed, because SharedPreferences
                        // does not allow the instance returned by `getStringSet` to be modified.
                        // Entries have the form "code,name,epochMillis", and only the first field
                        // is compared: for example, "A1,Station,42" matches code "A1".
                        val stringSet =
                            HashSet(sp.getStringSet(BestMyssSelectPreferenceKey, HashSet<String>())!!)
                        var f = false
                        for (ssString in stringSet) {
                            if (ssString.split(",")[0] == it.code) {
                                f = true;break
                            }
                        }
                        // A station is added only when no entry already has its code, so an
                        // existing entry keeps its original timestamp and name.
                        if (!f) {
                            stringSet.add("${it.code},${it.name},${Date().time}")
                            sp.edit().putStringSet(BestMyssSelectPreferenceKey, stringSet).apply()
                        }
                    }
                }
            } else {
                // The early return skips every binding below, including showing the scroll view
                // and removing the wait view, and leaves the user with the selection dialog.
                fragment.activity?.showSSSelectDialog(ShowSsSelectMapAction(fragment))
                return@runOnUiThread
            }

            fragment.isPointOK = homeAPI.isEnableShowPointDetail()

            // マイSSの表示切り替え
            view.findViewById<TextView>(R.id.ssNameTextView).also { it ->
                it.text = "${homeAPI.best_myss?.name}▼"
                // `best_myss` cannot be null here because the null case returned above.
                fragment.ssName = homeAPI.best_myss?.name!!
                fragment.isCarwashChargeDiscontinued = homeAPI.isChargeDiscontinued()
                it.setOnClickListener {
                    AnalyticsManager.sendEvent(
                        "SSSentakuButton",
                        mapOf(Pair("HOME_SSSENTAKU", "TAP"))
                    )
                    // Disabling the label for 1000 ms drops repeated taps; the re-enable is posted
                    // to the looper of the thread that tapped, which is the main thread.
                    it.isEnabled = false
                    Handler().postDelayed({ it.isEnabled = true }, 1000)

                    (fragment.activity as? MainActivity)?.mySSSelect(homeAPI)
                }
            }

            // QRボタン
            fragment.qrPayView = view.findViewById(R.id.qrPayView)
            // The payment view gets the response before its button action is set.
            fragment.qrPayView.setHomeAPIInfo(homeAPI)
            fragment.qrPayView.setButtonAction(QrPayActionCallback(fragment))

            fragment.rennoRiaLabel = view.findViewById(R.id.rennoRiaLabel)
            fragment.appPayInfoView = view.findViewById(R.id.appPayInfoView)
            fragment.dPayUnableView = view.findViewById(R.id.dPayUnableView)
            fragment.dPayUnableView.setButtonAction(DPayActionCallback(fragment))

            // 給油のクーポン
            fragment.rennoRiaView = view.findViewById<RefuelingCouponView>(R.id.refuelingCouponView)
            fragment.rennoRiaView.also {
                    it.setHomeAPIResponse(homeAPI)
                    it.setButtonAction(
                        ShowSsSelectMapAction(fragment),
                        FirstCouponCallback(homeAPI, fragment, firstCoupon)
                    )
                    // Coupons are evaluated unless `dispflg` is exactly 0; a null `dispflg` or any
                    // other value goes on to the coupon checks.
                    if (homeAPI.best_myss?.dispflg == null || homeAPI.best_myss?.dispflg != 0) {
                        if (homeAPI.fuel_coupon != null) {
                            // The order of checks matters: the no-coupon state wins over the
                            // first-coupon state, and anything else is treated as a QR/PIN/show
                            // coupon.
                            when {
                                homeAPI.isNoCoupon() -> it.setNoCoupon()
                                // The use time is read from the shared reference at bind time, so
                                // a value set later does not update this view until the handler
                                // runs again.
                                homeAPI.isFirstCoupon() -> it.setFirstCoupon(
                                    homeAPI.fuel_coupon!!.name,
                                    firstCouponUseTime.element
                                )
                                else -> it.setQROrPinOrShowCoupon(
                                    homeAPI.fuel_coupon!!.name,
                                    homeAPI.fuel_coupon!!.shortDescription
                                )
                            }

                        } else {
                            it.setNoCoupon()
                        }
                    } else {
                        it.setNoSSCoupon()
                    }
                }

            // `showLayout` receives four visibilities in a fixed order: DL member, regular member,
            // temporary registration, stopped card. 0 is `View.VISIBLE`, so each branch shows
            // exactly one of the four.
            if (homeAPI.isDLMember()) {
                //DL店会員
                fragment.showLayout(view, 0, View.GONE, View.GONE, View.GONE)
                view.findViewById<Button>(R.id.registTheCardButton).setOnClickListener {
                    AnalyticsManager.sendEvent(
                        "CardSettingButton",
                        mapOf(Pair("MOVED_CARDSETTING", "TAP"))
                    )
                    fragment.showCosmoTheCardPage()
                }
                view.findViewById<LinearLayout>(R.id.noUserCardEnrollImageAndText).setOnClickListener {
                    AnalyticsManager.sendEvent(
                        "CardNyukaiSokushinButton",
                        mapOf(Pair("CARD_POPUP", "TAP"))
                    )
                    fragment.showOpassPage()
                }
                view.findViewById<LinearLayout>(R.id.noUserHouseCardEnrollImageAndText).setOnClickListener {
                    AnalyticsManager.sendEvent(
                        "HouseCardNyukaiSokushinButton",
                        mapOf(Pair("CARD_POPUP", "TAP"))
                    )
                    fragment.showHousePage()
                }
            } else {
                if (homeAPI.isTempCard()) {
                    //仮登録店会員
                    fragment.showLayout(view, View.GONE, View.GONE, 0, View.GONE)
                } else if (homeAPI.isStopCard()) {
                    //利用停止店会員
                    fragment.showLayout(view, View.GONE, View.GONE, View.GONE, 0)
                } else {
                    fragment.showLayout(view, View.GONE, 0, View.GONE, View.GONE)

                    view.findViewById<TextView>(R.id.contentTime).text =
                        "${homeAPI.fuel_price.update_at}時点"

                    // Only the first price entry is displayed. With a null or empty list the four
                    // price labels keep whatever text they already had.
                    val price0 = homeAPI.fuel_price.prices
                    if (price0 != null && price0.isNotEmpty()) {
                        val price = price0.first()

                        view.findViewById<TextView>(R.id.HighOctaneGasolineValue).text =
                            price.high_octane
                        view.findViewById<TextView>(R.id.regularValue).text = price.regular
                        view.findViewById<TextView>(R.id.lightOilValue).text = price.diesel
                        view.findViewById<TextView>(R.id.keroseneValue).text = price.kerosene
                    }
                }

                // If the activity is null, the density stays 0 and both margins become 0 px.
                var rate = 0f
                fragment.activity?.let {
                    rate = it.resources.displayMetrics.density
                }

                view.findViewById<View>(R.id.reflectionAreaLine).also {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams
                    // dp values are converted to px with +0.5 rounding: at density 2.0, top =
                    // (6.5).toInt() = 6 and bottom = (24.5).toInt() = 24.
                    params.topMargin = (3 * rate + 0.5f).toInt()
                    params.bottomMargin = (12 * rate + 0.5f).toInt()
                    it.layoutParams = params
                }
            }

            // 価格変動
            view.findViewById<TextView>(R.id.refuelingContentText).text =
                homeAPI.refuel_judge?.message
            view.findViewById<TextView>(R.id.refuelingContentDate).text =
                homeAPI.refuel_judge?.display_datetime
            view.findViewById<ImageView>(R.id.refuelingImageView).also { it ->
                it.setImageResource(when (homeAPI.refuel_judge?.icon) {
                    1 -> R.drawable.ic_price_down
                    else -> R.drawable.ic_price_up
                })

                // The debug toggle listener is attached only in STG and DEBUG environments.
                if (ENVIRONMENT == EnvironmentSetting.STG || ENVIRONMENT == EnvironmentSetting.DEBUG) {
                    it.setOnClickListener(DebugModeToggleListener(fragment))
                }
            }

            val carWash = homeAPI.car_wash
            if (carWash == null) {
                fragment.guide.hidden()
                // 洗車情報がない場合もログイン状態（QR決済・引き継ぎ）を確認する。
                // Called here, after the coupon and QR views have this response, as in the car wash case.
                fragment.checkLoginState { needTakeOver, _, _ ->
                    if (needTakeOver) {
                        // Posting to the UI thread makes the dialog run on the main thread no
                        // matter which thread invokes the login-state callback.
                        fragment.activity?.runOnUiThread {
                            fragment.showTakeOverDialog()
                        }
                    }
                }
            } else {
                // "%,d" adds grouping separators using the default locale, so 2500 becomes
                // "2,500"; when the value is null the fixed text "1,000" is used.
                fragment.initialBenefitValue = if (carWash.initial_benefit_value != null) {
                    "%,d".format(carWash.initial_benefit_value)
                } else {
                    "1,000"
                }
                fragment.checkLoginState(CarWashResponseAction(fragment, carWash, homeAPI))
            }

            // その他クーポン
            view.findViewById<LinearLayout>(R.id.couponArea).also {
                // Clearing the area first means a repeated invocation replaces the coupons instead
                // of appending duplicates.
                it.removeAllViews()

                // An empty list gets a single 97 dp placeholder text instead of coupon views.
                if (homeAPI.other_coupon.size == 0) {
                    fragment.activity?.let { it2 ->
                        val textView = TextView(it2).also { txtView ->
                            txtView.text = fragment.getString(R.string.text_no_coupon)
                            txtView.height =
                                convertDp2Px(
                                    97f,
                                    it2
                                ).toInt()
                            txtView.gravity = Gravity.CENTER
                            txtView.background =
                                it2.getDrawable(R.drawable.gray_corner)
                        }
                        it.addView(textView)
                    }
                } else {
                    homeAPI.other_coupon.forEach { otherC ->
                        fragment.activity?.let { it2 ->
                            CouponView(it2, otherC).also { coupon ->
                                coupon.useButton.setOnClickListener {
                                    AnalyticsManager.sendEvent(
                                        "OtherCouponButton",
                                        mapOf(Pair("MOVED_OTHER_COUPON", "TAP"))
                                    )
                                    // The URL is built when the button is tapped, so the token,
                                    // tsid and versioning parameters are read at that moment, not
                                    // at bind time. The coupon's own `hash` is combined with
                                    // customer and station fields.
                                    val url =
                                        "${ENVIRONMENT.getCouponURL()}?popinfo_id=${Popinfo.getPopinfoId(
                                            MainApplication.shared.applicationContext
                                        )}" +
                                                "&hash=${otherC.hash}&qr_code=${homeAPI.customer.qr_code}&bcle_id=${homeAPI.customer.b_cleID}" +
                                                "&ss_name=${homeAPI.best_myss?.name}&tsid=${AppInfomation.tsid}&otoken=${AppInfomation.oneTimeToken}${AppInfomation.versioningParams()}"
                                    // The web view replaces `root_frame` in the parent fragment's
                                    // child manager and is added to the back stack, so Back
                                    // returns to home. With no parent fragment, the tap only sends
                                    // the analytics event.
                                    fragment.parentFragment?.childFragmentManager?.beginTransaction()
                                        ?.also { fm ->
                                            fm.replace(
                                                R.id.root_frame,
                                                WebViewFragment.getFragment(url, true)
                                            )
                                            fm.addToBackStack(null)
                                            fm.commit()
                                        }
                                }

                                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each coupon
                                // fills the width, with a 16 dp gap below it.
                                val param = LinearLayout.LayoutParams(-1, -2).also { layout ->
                                    layout.bottomMargin = convertDp2Px(
                                        16f,
                                        it2
                                    ).toInt()
                                }
                                it.addView(coupon, param)
                            }
                        }
                    }
                }
            }


            // プリカポイント
            view.findViewById<ImageView>(R.id.commonPointImage).also {
                it.setOnClickListener {
                    AnalyticsManager.sendEvent(
                        "PointCard_Button",
                        mapOf(Pair("POINT_SELECT", "TAP"))
                    )
                    // Each tap creates a new dialog and stores it on the fragment, replacing any
                    // earlier reference, before showing it with the four point-provider actions.
                    fragment.commonPointDialog = CommonPointDialogFragment()
                    fragment.commonPointDialog!!.show(
                        fragment.activity!!.supportFragmentManager, "",
                        LaunchRakutenPointAction(fragment), LaunchDPointAction(fragment),
                        LaunchIAeonAction(fragment), SendPointSelectScreenAction(fragment)
                    )
                }
            }

            view.findViewById<ImageView>(R.id.configImage).also {
                // The touch listener fires for every touch event delivered, and returning false
                // leaves each event unconsumed so normal view handling continues.
                it.setOnTouchListener { _, _ ->
                    fragment.showSupport();false
                }
            }

            // 処理終わったので一応表示
            fragment.scrollViewWithListener.also {
                // The content is revealed and the wait view removed only after all bindings above
                // are done.
                it.visibility = View.VISIBLE
            }
            mainActivity.removeWaitView()

            fragment.carouselView = view.findViewById(R.id.carouselView)
            // The carousel view is assigned before banner data is requested, so the callback can
            // use it.
            fragment.getBannerData(BannerDataCallback(fragment, homeAPI))

            // When `cosmo_info` is present, both notification containers are shown with its date
            // and notice; when it is absent, both are hidden.
            if (homeAPI.cosmo_info != null) {
                homeAPI.cosmo_info?.also {
                    view.findViewById<LinearLayout>(R.id.cosmoNotificationLabel).visibility =
                        View.VISIBLE
                    view.findViewById<LinearLayout>(R.id.cosmoNotification).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.cosmoNotificationDate).text =
                        it.publish_start_data
                    view.findViewById<TextView>(R.id.cosmoNotificationDetail).text = it.notice
                }
            } else {
                view.findViewById<LinearLayout>(R.id.cosmoNotificationLabel).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.cosmoNotification).visibility = View.GONE
            }

            // This runs after the home content is bound, just before the deep-link handling.
            AppInfomation.checkShowMyPageMode()

            // ディープリンク
            when (AppInfomation.deeplink) {
                // Each deep-link kind runs its matching action through `showDelayed`; this handler
                // does not clear `AppInfomation.deeplink`, and any other value does nothing.
                AppInfomation.deeplinkElement.CarWash -> fragment.showDelayed {
                    TapCarWashTabAction(
                        fragment
                    )()
                }
                AppInfomation.deeplinkElement.OtherCoupon -> fragment.showDelayed {
                    TapCouponTabAction(
                        fragment
                    )()
                }
                AppInfomation.deeplinkElement.TheCard -> fragment.showDelayed {
                    ShowCosmoTheCardPageAction(
                        fragment
                    )()
                }
                AppInfomation.deeplinkElement.Opass -> fragment.showDelayed {
                    OpassDelayCallback(
                        fragment
                    )()
                }
                AppInfomation.deeplinkElement.Point -> fragment.showDelayed {
                    PointDelayCallback(
                        fragment
                    )()
                }
                AppInfomation.deeplinkElement.JpPopinfoCoupon -> fragment.showDelayed {
                    JpPopinfoCouponDelayCallback(
                        fragment
                    )()
                }
                AppInfomation.deeplinkElement.QRRule -> fragment.showDelayed {
                    QRRuleDelayCallback(
                        fragment
                    )()
                }
                AppInfomation.deeplinkElement.MyPage -> fragment.showDelayed {
                    MyPageDelayCallback(
                        fragment
                    )()
                }
                else -> Unit
            }
        }
    }
}
