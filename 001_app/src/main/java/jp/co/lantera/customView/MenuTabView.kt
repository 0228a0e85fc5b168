/*
 * Drives a header of three or four tabs (fuel, carwash, coupon and an optional banner) whose focus
 * follows both taps and the host's scroll position. A tap restyles the tabs, sets a flag for that
 * tab and passes the tab's index to the host's action. While any flag is set, setTabStatus only
 * clears a flag when the position equals that tab's section y. With no flags set, the scroll
 * position alone picks the focused tab by comparing it with carWashY, couponY and bannerY, which
 * the host records through the set...Position methods. setBannerTab decides whether the banner tab
 * exists and which tab counts as last.
 */
package jp.co.lantera.customView

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager

class MenuTabView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val fuelButton: Button
    private val fuelPoint: View
    private val carWashButton: Button
    private val carWashPoint: View
    private val couponButton: Button
    private val couponPoint: View
    private val bannerTab: LinearLayout
    private val bannerButton: Button
    private val bannerPoint: View

    /**
     * A tap on a tab sets its flag, and while any of these is true, setTabStatus does not change
     * the focused tab.
     */
    private var isFuelTap: Boolean = false
    private var isCarWashTap: Boolean = false
    private var isCouponTap: Boolean = false
    private var isBannerTap: Boolean = false

    /**
     * Section top y values, copied from views by the host; each is 0 until set.
     */
    var carWashY: Float = 0.toFloat()
    var couponY: Float = 0.toFloat()
    var bannerY: Float = 0.toFloat()

    /**
     * 最後のタブが
     * coupon か banner かを判断するために使う
     */
    private var lastTab: String = ""
    /**
     * 現在のタブがどのタブかな判断するために使う
     */
    private var currentTab: String = ""

    /**
     * These initializers come before the init block, so they are ready when init calls
     * focusFuelTab, which uses them through tapped.
     */
    private var shader: LinearGradient = LinearGradient(0f, 0f, 180f, 0f, -0xe78f39, -0xff3d5b, Shader.TileMode.CLAMP)
    /**
     * The context must be an Activity, or these casts throw ClassCastException during
     * construction.
     */
    private val buttonBackgroundWhite: Drawable = (context as Activity).resources.getDrawable(R.drawable.white_corner, null)
    private val buttonBackgroundTrans: Drawable = (context as Activity).resources.getDrawable(R.drawable.transparent_corner, null)

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_menu_tab, this)
        fuelButton = findViewById(R.id.fuelButton)
        fuelPoint = findViewById(R.id.fuelPoint)
        carWashButton = findViewById(R.id.carWashButton)
        carWashPoint = findViewById(R.id.carWashPoint)
        couponButton = findViewById(R.id.couponButton)
        couponPoint = findViewById(R.id.couponPoint)
        bannerTab = findViewById(R.id.bannerTab)
        bannerButton = findViewById(R.id.bannerButton)
        bannerPoint = findViewById(R.id.bannerPoint)

        // The banner tab starts hidden and fuel starts focused; lastTab stays empty until
        // setBannerTab runs.
        bannerTab.visibility = View.GONE
        focusFuelTab()
    }

    /**
     * すべてのtapをリセット
     */
    private fun allUnTapped() {
        unTapped(fuelButton, fuelPoint)
        unTapped(carWashButton, carWashPoint)
        unTapped(couponButton, couponPoint)
        unTapped(bannerButton, bannerPoint)
    }

    /**
     * タブをタップしたときのフォーカス（選択したタブに見える）
     */
    private fun tapped(button: Button, point: View) {
        button.setTextColor(Color.BLACK)
        // The shader colors the selected tab's text; unTapped sets it back to null so the white
        // text draws plainly.
        button.paint.shader = shader
        button.background = buttonBackgroundWhite
        point.visibility = View.VISIBLE
    }

    /**
     * 非選択状態の見え方を変更
     */
    private fun unTapped(button: Button, point: View) {
        button.setTextColor(Color.WHITE)
        button.paint.shader = null
        button.background = buttonBackgroundTrans
        point.visibility = View.INVISIBLE
    }

    /**
     * 選択状態のステータスを管理する
     */
    private fun focusFuelTab() {
        allUnTapped()
        tapped(fuelButton, fuelPoint)
        currentTab = FUEL_TAB
    }

    private fun focusCarWashTab() {
        allUnTapped()
        tapped(carWashButton, carWashPoint)
        currentTab = CAR_WASH_TAB

    }

    private fun focusCouponTab() {
        allUnTapped()
        tapped(couponButton, couponPoint)
        currentTab = COUPON_TAB

    }

    private fun focusBannerTab() {
        allUnTapped()
        tapped(bannerButton, bannerPoint)
        currentTab = BANNER_TAB

    }

    /**
     * タブの数が変わる時使う
     * タブが現在画面の大きさに合わせて調整を行う
     * @param isVisible バナーのタブが追加されるかどうか
     */
    fun setBannerTab(isVisible: Boolean, completion: (Float?) -> Unit) {
        (context as Activity).runOnUiThread {
            // 3 or 4 is the tab count passed to getCarWashTabPositionX, so the callback gets null
            // whenever the banner tab is hidden.
            var caseCode = 3
            if (isVisible) {
                caseCode = 4
                bannerTab.visibility = View.VISIBLE
                lastTab = BANNER_TAB
            } else {
                bannerTab.visibility = View.GONE
                lastTab = COUPON_TAB
            }

            // Runs on the UI thread after the visibility change; width is read now, so it is 0 if
            // the view has not been laid out yet.
            completion(getCarWashTabPositionX(caseCode))
        }
    }

    /**
     * toolbarのボタンタップ時の動作設定
     */
    fun setTabAction(action: (Int) -> Unit) {
        /**
         * 給油タブ
         */
        fuelButton.setOnClickListener {
            AnalyticsManager.sendEvent("HeaderButton", mapOf("MOVED_REFUEL" to "TAP"))

            // Tapping the tab that is already focused clears all flags, so scrolling updates focus
            // again at once; tapping another tab flags only that one.
            if (currentTab == FUEL_TAB) {
                /* 現在すでに選択状態の場合は一旦すべてのタブ動作をリセットする */
                focusTab(false, false, false, false)
            } else {
                /* 普通の選択状態の場合はプログラムの自動的なスクロール動作を抑制するために選択にする */
                focusTab(true, false, false, false)
            }

            // Focus is set here directly, since setTabStatus skips refocusing while the flag is
            // set.
            focusFuelTab()
            action(FUEL_TAB_INDEX)
        }

        /**
         * 洗車タブ
         */
        carWashButton.setOnClickListener {
            AnalyticsManager.sendEvent("HeaderButton", mapOf("MOVED_CARWASH" to "TAP"))

            if (currentTab == CAR_WASH_TAB) {
                /* 現在すでに選択状態の場合は一旦すべてのタブ動作をリセットする */
                focusTab(false, false, false, false)
            } else {
                /* 普通の選択状態の場合はプログラムの自動的なスクロール動作を抑制するために選択にする */
                focusTab(false, true, false, false)
            }

            focusCarWashTab()
            action(CAR_WASH_TAB_INDEX)
        }

        /**
         * クーポンタブ
         */
        couponButton.setOnClickListener {
            AnalyticsManager.sendEvent("HeaderButton", mapOf("MOVED_COUPON" to "TAP"))

            if (currentTab == COUPON_TAB) {
                focusTab(false, false, false, false)
            } else {
                focusTab(false, false, true, false)
            }

            focusCouponTab()
            action(COUPON_TAB_INDEX)
        }

        /**
         * バナータブ
         */
        bannerButton.setOnClickListener {
            if (currentTab == BANNER_TAB) {
                focusTab(false, false, false, false)
            } else {
                focusTab(false, false, false, true)
            }

            focusBannerTab()
            action(BANNER_TAB_INDEX)
        }
    }

    private fun focusTab(fuel: Boolean = false, carwash: Boolean = false, coupon: Boolean = false, banner: Boolean = false) {
        isFuelTap = fuel
        isCarWashTap = carwash
        isCouponTap = coupon
        isBannerTap = banner
    }

    /**
     * スクロールする時に発動する
     * タブのステータスをアレンジするために設けられている
     * @param position 現在のスクロール位置
     */
    fun setTabStatus(position: Int) {
        // Each flag clears only when position equals that section's y cut to an Int. For example,
        // with carWashY at 812.6, the carwash flag clears at position 812 only, and the fuel flag
        // clears at 0. Focus is left alone until no flag is set.
        if (isFuelTap || isCarWashTap || isCouponTap || isBannerTap) {
            if (position == 0) {
                isFuelTap = false
            }

            if (position == carWashY.toInt()) {
                isCarWashTap = false
            }

            if (position == couponY.toInt()) {
                isCouponTap = false
            }

            if (position == bannerY.toInt()) {
                isBannerTap = false
            }

            return
        }

        val currentY = position.toFloat()
        // With carWashY 800, couponY 1600 and bannerY 2400, position 500 focuses fuel, 1700
        // focuses coupon, and 2500 focuses banner only if lastTab is banner; otherwise focus stays
        // as it was.
        when {
            currentY < carWashY -> focusFuelTab()
            currentY < couponY -> focusCarWashTab()
            currentY < bannerY -> focusCouponTab()
            else -> if (lastTab == BANNER_TAB) {
                focusBannerTab()
            }
        }
    }

    /**
     * Clears the flag of the tab setBannerTab marked as last; before setBannerTab runs, lastTab is
     * empty, so the coupon flag is the one cleared.
     */
    fun setBottomTapClear() {
        if (lastTab == BANNER_TAB) {
            isBannerTap = false
        } else {
            isCouponTap = false
        }
    }

    /**
     * Stores the view's y at call time; later layout changes are not picked up until this is
     * called again.
     */
    fun setCarWashPosition(view: View) {
        carWashY = view.y
    }

    fun setCouponPosition(view: View) {
        couponY = view.y
    }

    fun setBannerPosition(view: View) {
        bannerY = view.y
    }

    /**
     * performClick runs the listener from setTabAction, so analytics, focus and the host's action
     * happen just as for a real tap; none of that happens if setTabAction was never called.
     */
    fun tapCarWashTab() {
        carWashButton.performClick()
    }

    fun tapCouponTab() {
        couponButton.performClick()
    }

    /**
     * 洗車タブのx座標を取得する
     * タブが4つの場合は幅の4分の1
     * 3つの時はnullを返す
     *
     * @param tabCount タブの数
     * @return 洗車タブのx座標
     */
    private fun getCarWashTabPositionX(tabCount: Int): Float? {
        // The division is done on Ints before conversion, so a width of 1081 gives 270f.
        return if (tabCount == 4) {
            (width / 4).toFloat()
        } else {
            null
        }
    }

    companion object {
        /**
         * The indexes are passed to the action of setTabAction; the strings are the values held by
         * currentTab and lastTab.
         */
        const val FUEL_TAB_INDEX = 0
        const val CAR_WASH_TAB_INDEX = 1
        const val COUPON_TAB_INDEX = 2
        const val BANNER_TAB_INDEX = 3

        const val FUEL_TAB = "fuel"
        const val CAR_WASH_TAB = "carwash"
        const val COUPON_TAB = "coupon"
        const val BANNER_TAB = "banner"
    }
}
