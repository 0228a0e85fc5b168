/*
 * Decides whether to show a panel that offers QR payment setup, using two API responses the caller
 * hands in. The caller stores the home response and the user info response through the two
 * setters, then calls setVisible. setVisible reads both on the UI thread and either hides the
 * panel or shows it with one of two description texts. Storing the user info also copies its auth
 * id into the shared AppInfomation.authId.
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
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.R
import jp.co.lantera.common.AppInfomation

class QRPayView : RelativeLayout {

    private lateinit var textLayout: LinearLayout
    private lateinit var imageIcon: ImageView
    private lateinit var textTitle: TextView
    private lateinit var textDescription: TextView
    private lateinit var registButton: Button

    /**
     * Both responses start null. Until they are set, couponType falls back to 0 and qrPayState to
     * "0".
     */
    private var homeAPIResponse: HomeAPIResponse? = null

    private var userInfoAPIResponse: UserInfoAPIResponse? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_qr_pay, this)

        textLayout = findViewById(R.id.textLayout)
        imageIcon = findViewById(R.id.imageIcon)
        textTitle = findViewById(R.id.textTitle)
        textDescription = findViewById(R.id.textDescription)
        registButton = findViewById(R.id.registButton)
    }

    private fun isQRCoupon() : Boolean {
        // Only coupon types 1, 4 and 7 count. A missing home response yields 0, so this is false
        // until setHomeAPIInfo has been called.
        return couponType() == 1
                || couponType() == 4
                || couponType() == 7
    }

    private fun isRegisteredQRPay(): Boolean {
        // A missing state defaults to "0", so having no user info reads as unregistered.
        return qrPayState() != "0"
    }

    private fun couponType () : Int {
        return homeAPIResponse?.fuel_coupon?.type ?: 0
    }

    fun setHomeAPIInfo(info: HomeAPIResponse) {
        this.homeAPIResponse = info
    }

    fun setUserInfoAPIInfo(info: UserInfoAPIResponse) {
        this.userInfoAPIResponse = info
        // Writes shared global state, and an absent id stores an empty string.
        AppInfomation.authId = authId()
    }

    fun qrPayState(): String {
        return this.userInfoAPIResponse?.qrPay?.state ?: "0"
    }

    fun authId(): String {
        return this.userInfoAPIResponse?.id?.auth_id ?: ""
    }

    fun isDPayUnableSS(): Boolean {
        return homeAPIResponse?.isDPayUnableSS() ?: false
    }

    fun setButtonAction(action: () -> Unit) {
        // The button is enabled here, so it becomes usable only once an action is attached.
        registButton.isEnabled = true
        registButton.setOnClickListener {
            action()
        }
    }

    fun setVisible() {
        (context as Activity).runOnUiThread {
            if (isQRCoupon()
                && !isRegisteredQRPay()) {
                // The !! is reached only when isQRCoupon is true, and that needs a non-null home
                // response.
                if (!homeAPIResponse!!.isDLMember()) {
                    if (!homeAPIResponse!!.isStopCard()) {
                        if (!homeAPIResponse!!.isTempCard()) {
                            // Only a member who is neither DL, stopped nor temporary gets this
                            // text. Any one of those three leads to the card registration text.
                            textDescription.text = QR_PAYMENT_TEXT
                        } else {
                            textDescription.text = THE_CARD_REGISTER_TEXT
                        }
                    } else {
                        textDescription.text = THE_CARD_REGISTER_TEXT
                    }
                } else {
                    textDescription.text = THE_CARD_REGISTER_TEXT
                }
                this.visibility = View.VISIBLE
            } else {
                this.visibility = View.GONE
            }
        }
    }

    companion object {
        const val QR_PAYMENT_TEXT = "１つのQRで給油クーポン使用とお支払いが同時に行えます。"
        const val THE_CARD_REGISTER_TEXT = "コスモ・ザ・カードをはじめ、クレジットカード、d払いを登録すると給油クーポン使用とお支払いが同時に行えます。"
    }
}
