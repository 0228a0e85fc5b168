/*
 * Renders a refueling coupon card that switches among four panels: a coupon, a no-coupon message,
 * a no-SS message and a zero-yen coupon. Callers pick the panel with setNoCoupon, setNoSSCoupon,
 * setFirstCoupon or setQROrPinOrShowCoupon, and each of these goes through setLayout, which hides
 * every panel it is not told to show. setUserInfoAPIInfo then adjusts the payment note, and may
 * swap panels, using the home response stored earlier by setHomeAPIResponse. View updates made
 * from callbacks go through mainThread, which runs them on the hosting Activity's UI thread.
 */
package jp.co.lantera.customView

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import java.util.Date
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.R
import jp.co.lantera.common.couponTime

class RefuelingCouponView : RelativeLayout {

    companion object {
        const val QR_PAY_TEXT = "※本クーポンはコスモSS Pay以外のお支払いでもご利用頂けます。"
    }

    lateinit var firstCoupon: LinearLayout
    internal val payText: TextView
    internal val spaceView: View
    internal val payTextForZeroYenCoupon: TextView
    private val couponImage: TextView
    private val couponName: TextView
    private val descriptionText: TextView
    private val useButton: Button
    private val useQRPayButton: Button
    private val firstText: TextView
    private val stopWatch: ImageView
    private var homeAPIResponse: HomeAPIResponse? = null

    private lateinit var couponView: RelativeLayout
    private lateinit var noSSCouponView: RelativeLayout
    private lateinit var noCouponView: LinearLayout
    private lateinit var zeroYenCouponView: LinearLayout

    private lateinit var ssRegistrationButton: Button

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_refueling_coupon, this)

        spaceView = findViewById(R.id.spaceView)
        couponImage = findViewById(R.id.couponImage)
        couponName = findViewById(R.id.couponName)
        descriptionText = findViewById(R.id.descriptionText)
        useButton = findViewById(R.id.useButton)
        useQRPayButton = findViewById(R.id.useQRPayButton)
        payText = findViewById(R.id.payText)
        payTextForZeroYenCoupon = findViewById(R.id.payTextForZeroYenCoupon)
        firstCoupon = findViewById(R.id.firstCoupon)
        firstText = findViewById(R.id.firstText)
        stopWatch = findViewById(R.id.stopwatch)
        noSSCouponView = findViewById(R.id.noSSCouponView)
        couponView = findViewById(R.id.couponView)
        noCouponView = findViewById(R.id.noCouponView)
        zeroYenCouponView = findViewById(R.id.zeroYenCouponView)
        ssRegistrationButton = findViewById(R.id.ssRegistrationButton)
    }

    // Shows the remaining validity (hours and minutes) counted from the first use
    private fun setFirstText(useTime: Date) {
        stopWatch.visibility = View.GONE
        val date = Date(System.currentTimeMillis())
        // Subtracting the milliseconds elapsed since first use from couponTime gives the remaining
        // time in milliseconds.
        val rem = couponTime - (date.time - useTime.time)
        val rem_mm = rem / 60000L
        // Example: rem = 5,430,000 ms gives rem_mm 90, which yields rem_hh 1 and rem_min 30, shown
        // as 1 hour 30 minutes.
        val rem_hh = Math.floor(rem_mm.toDouble() / 60).toInt()
        val rem_min = rem_mm % 60
        firstText.setTextColor(ContextCompat.getColor(context, R.color.textGray))
        firstText.text = HtmlCompat.fromHtml("有効期限:<font color=\"red\">" + rem_hh + "時間" + rem_min + "分以内</font>なら何回でも使用できます。", 0)
    }

    /**
     * Every parameter defaults to GONE, so a call that names one panel shows it and hides the
     * other three.
     */
    private fun setLayout(couponViewVisible: Int = View.GONE,
                          noSSCouponViewVisibility: Int = View.GONE,
                          noCouponViewVisibility: Int = View.GONE,
                          zeroYenCouponViewVisibility: Int = View.GONE) {

        couponView.visibility = couponViewVisible
        noSSCouponView.visibility = noSSCouponViewVisibility
        noCouponView.visibility = noCouponViewVisibility
        zeroYenCouponView.visibility = zeroYenCouponViewVisibility
    }

    fun setNoCoupon() {
        setLayout(noCouponViewVisibility = View.VISIBLE)
    }

    fun setFirstCoupon(name: String, firstCouponUseTime: Date?) {
        setLayout(couponViewVisible = View.VISIBLE)
        couponName.text = name
        // INVISIBLE rather than GONE keeps the description's space in the layout.
        descriptionText.visibility = INVISIBLE
        firstCoupon.visibility = View.VISIBLE
        // Clears the ribbon text that setQROrPinOrShowCoupon may have set, since both methods
        // share this view.
        couponImage.text = ""
        couponImage.setBackgroundResource(R.drawable.label_1)
        // With no use time, firstText keeps whatever it showed before.
        if (firstCouponUseTime != null) {
            setFirstText(firstCouponUseTime)
        }
    }

    fun setQROrPinOrShowCoupon(name: String, shortDescription: String) {
        setLayout(couponViewVisible = View.VISIBLE)
        couponName.text = name
        descriptionText.visibility = VISIBLE
        descriptionText.text = shortDescription
        firstCoupon.visibility = INVISIBLE
        couponImage.setBackgroundResource(R.drawable.ribon_fuel)
        couponImage.text = "給油クーポン"
    }

    fun setNoSSCoupon() {
        setLayout(noSSCouponViewVisibility = View.VISIBLE)
    }

    fun setButtonAction(clickedSSRegisterButton: () -> Unit, clickedUseButton: () -> Unit) {
        ssRegistrationButton.setOnClickListener {
            clickedSSRegisterButton()
        }

        useButton.setOnClickListener {
            clickedUseButton()
        }

        // Both use buttons trigger the same callback.
        useQRPayButton.setOnClickListener {
            clickedUseButton()
        }
    }

    fun setEnableUseButton(enable: Boolean) {
        mainThread {
            useButton.isEnabled = enable
        }
    }

    fun setHomeAPIResponse(response: HomeAPIResponse) {
        this.homeAPIResponse = response
    }

    fun setUserInfoAPIInfo(response: UserInfoAPIResponse) {
        // Returns without effect if setHomeAPIResponse has not been called yet, so that call must
        // come first.
        val homeAPIResponse = this.homeAPIResponse ?: return
        mainThread {
            // A zero-yen coupon is shown only when QR pay is registered. Otherwise the no-coupon
            // panel replaces it.
            if (homeAPIResponse.isZeroYenCoupon()) {
                if (!response.isUnregisteredQRPay()) {
                    setLayout(zeroYenCouponViewVisibility = VISIBLE)
                    payTextForZeroYenCoupon.visibility = VISIBLE
                    payTextForZeroYenCoupon.text = QR_PAY_TEXT
                } else {
                    setNoCoupon()
                }
            } else {
                // For other coupons the current panel stays as it is, and only the payment note
                // and the spacer trade places.
                if (!response.isUnregisteredQRPay()) {
                    spaceView.visibility = GONE
                    payText.visibility = VISIBLE
                    payText.text = QR_PAY_TEXT
                } else {
                    spaceView.visibility = View.VISIBLE
                    payText.visibility = GONE
                }
            }
        }
    }

    private fun mainThread (exec: () -> Unit) {
        (context as Activity).runOnUiThread {
            exec()
        }
    }
}
