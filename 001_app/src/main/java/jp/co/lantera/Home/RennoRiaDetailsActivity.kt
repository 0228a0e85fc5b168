/*
 * Shows one fuel coupon full-screen at maximum brightness with screenshots blocked. Depending on
 * the coupon type and the QR payment state passed in the intent, it shows either a plain coupon
 * (QR, PIN or show-only) or a payment QR fetched from the server. In payment mode, a fetch of
 * payment info feeds the QR view, a countdown timer and a background polling loop that asks
 * whether the payment finished. When the timer runs out, the screen fetches a fresh QR unless
 * payment already finished. The polling loop shares isPollingActive, pollingGeneration,
 * pollingThread and isPaymentComplete with the timer and the lifecycle callbacks: onPause stops
 * the loop and onResume restarts it once polling has been enabled.
 */
package jp.co.lantera.Home

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.datamatrix.encoder.SymbolShapeHint
import com.journeyapps.barcodescanner.BarcodeEncoder

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import jp.co.lantera.R
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.QRPaymentInfoAPIConfig
import jp.co.lantera.API.Config.ReadQRFinishAPIConfig
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.API.Response.QRPaymentInfoAPIResponse
import jp.co.lantera.API.Response.ReadQRFinishAPIResponse
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.authID
import jp.co.lantera.common.homeApiDataName
import jp.co.lantera.common.QRDefaultSizeKey

import kotlin.concurrent.thread

class RennoRiaDetailsActivity: CommonActivity() {

    /**
     * Read from the intent in onCreate before init runs; every display method reads the coupon and
     * customer from it.
     */
    lateinit var homeAPIResponse: HomeAPIResponse
    /**
     * Becomes true only after payment info is fetched successfully, and false when that fetch
     * fails or polling reports an error. The close button and onResume check it before touching
     * polling.
     */
    private var isEnablePolling: Boolean = false
    /**
     * Holds one of the QR_PAY_STATE_* string codes. It defaults to the unregistered code when the
     * intent has no value, so the plain coupon is shown.
     */
    private var qrPayStateFlg: String = ""
    /**
     * Passed unchanged into the payment info request.
     */
    private var firstflg = TYPE_COUPON_FIRST
    private var authId: String? = null
    /**
     * Request thread handed back by APIAccess for the payment info call. It is interrupted and
     * cleared once a result arrives.
     */
    private var qrInfoThread: Thread? = null
    /**
     * Thread of the most recent status request. startPolling and the timer's onFinish join it so a
     * new request never overlaps the previous one.
     */
    private var pollingThread: Thread? = null
    private var paymentToken: String? = null
    /**
     * Interval in seconds between status checks, taken from the payment info response.
     */
    private var pollingInterval = 0.0

    /**
     * Set when payment completes or polling reports an error. It stops countdown updates and stops
     * the expiry handler from fetching a new QR. startPolling resets it.
     */
    private var isPaymentComplete = false
    /**
     * Loop flag checked before each status request and before each sleep. stopPolling clears it.
     */
    private var isPollingActive = false
    @Volatile
    private var pollingGeneration = 0
    private var timer: CountDownTimer? = null

    /**
     * Window brightness saved before the screen is forced to full brightness, restored in
     * onDestroy.
     */
    private var oldScreenBrightness = 0f

    /**
     * True between onPause and onResume so the async payment info callback does not start polling
     * while the screen is hidden. onResume starts it instead.
     */
    private var isBackground = false

    /**
     * Pixel size of a 28.5 mm QR at the device dpi, computed in showQRCommonLayout.
     */
    private var initialQRSize : Int = 0
    /**
     * Size currently used for the QR. It is saved in shared preferences, where 0 means nothing is
     * saved yet.
     */
    private var defaultQRSize : Int = 0

    companion object {
        /**
         * Coupon type codes from the server's coupon type field. Types 1, 4 and 7 can become
         * payment QRs; the rest always show as plain coupons.
         */
        const val TYPE_COUPON_FIRST = 1
        const val TYPE_COUPON_PIN = 2
        const val TYPE_COUPON_SHOW = 3
        const val TYPE_COUPON_QR = 4
        const val TYPE_COUPON_QM_MEMBERS = 5
        const val TYPE_COUPON_ZERO_YEN = 7

        /**
         * QR payment state codes as strings. Codes 1, 2 and 3 enable payment QR, 0 shows the plain
         * coupon, and 9 shows the disabled-card error.
         */
        const val QR_PAY_STATE_UNREGISTERED = "0"
        const val QR_PAY_STATE_ENABLE = "1"
        const val QR_PAY_STATE_CREDIT_CARD = "2"
        const val QR_PAY_STATE_D_PAYMENT = "3"
        const val QR_PAY_STATE_DISABLE = "9"

        /**
         * Seconds between status checks when the payment info response gives no interval.
         */
        const val DEFAULT_POLLING_INTERVAL = 5.0

        const val EXCEPTION_MESSAGE_UNKNOWN_HOST = "データを取得できませんでした。\n電波の良い場所で再度お試しいただくか、\n別のお支払い方法をご選択ください。"

        const val EXCEPTION_CREDIT_CARD_EXPIRED = "クレジットカード有効期限が切れております。有効期限内のクレジットカードを登録いただくか、他のお支払方法を選択してください。"

        const val EXCEPTION_SOCKET_TIME_OUT = "サーバーが繋がりにくくなっております。お手数をおかけしますが、お時間をあけてから再度アクセスをお願いいたします。"

        const val EXCEPTION_OTHER = "エラーが発生しました。"

        const val D_PAYMENT = "d払い"

        const val DISABLE_QR_PAY = "登録カードに不備があるため決済機能はご利用頂けません。詳細はクレジットカード会社へお問い合わせください。"

        const val EXCPTION_DPAYMENT_APPROVAL_CANCEL = "ｄ払いの受付ができませんでした。詳細はdocomoへお問い合わせください。"

        const val TEXT_QR_SIZE_MODIFY = "※読み取れない場合はQRをタップし\nQRの大きさを変更してお試しください。"
        const val QR_SIZE_28MM = 28.5f
        /**
         * Format for the label under the QR. %s receives the customer's b_cleID.
         */
        const val BCLE_ID = "ビークルID %s"
    }

    /**
     * Order matters: the layout must be set before init and the text lookups, and brightness is
     * saved here before anything can restore it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fuel_coupon_details)

        // スクリーンショットができなようにする
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        this.setBrightness(false)

        // The intent must carry a serialized HomeAPIResponse under homeApiDataName.
        homeAPIResponse = intent.getSerializableExtra(homeApiDataName) as HomeAPIResponse

        qrPayStateFlg = intent.getStringExtra("qrPayState") ?: QR_PAY_STATE_UNREGISTERED
        firstflg = intent.getIntExtra("firstflg", TYPE_COUPON_FIRST)
        authId = intent.getStringExtra(authID)

        this.init()

        // Zero-yen coupons hide the name and description. Both branches set the QR size hint,
        // which stays hidden until showQRCommonLayout shows it.
        homeAPIResponse.fuel_coupon?.let { coupon ->
            if (homeAPIResponse.isZeroYenCoupon()) {
                findViewById<TextView>(R.id.nameTextView).visibility = View.GONE
                findViewById<TextView>(R.id.descriptionTextView).visibility = View.GONE
                findViewById<TextView>(R.id.qrSizeModifyTextView).text = TEXT_QR_SIZE_MODIFY
            } else {
                findViewById<TextView>(R.id.nameTextView).text = coupon.name
                findViewById<TextView>(R.id.descriptionTextView).text = coupon.description
                findViewById<TextView>(R.id.qrSizeModifyTextView).text = TEXT_QR_SIZE_MODIFY
            }
        }

        // 閉じるボタン
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            // The timer is cancelled first so its onFinish cannot trigger init and a new payment
            // info request while the activity finishes.
            if(isEnablePolling) {
                timer?.cancel()
                this.stopPolling()
            }
            finish()
        }
    }

    /**
     * Restarts polling after the screen returns, but only once payment info has been fetched and
     * no loop is already active.
     */
    override fun onResume() {
        super.onResume()
        this.isBackground = false
        if(isEnablePolling && !isPollingActive){
            startPolling()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the loop whenever the screen leaves the foreground. A request already in flight
        // still completes and its result is still handled.
        this.isBackground = true
        this.stopPolling()
    }

    /**
     * Brightness is restored here and the timer is cancelled so no onTick or onFinish runs after
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.setBrightness(true)
        this.timer?.cancel()
        this.pollingThread = null
    }

    /**
     * True for the registered states 1, 2 and 3. showQRCommonLayout uses it with isEnablePolling
     * to pick the payment header.
     */
    private fun isQRPayEnable(): Boolean {
        return qrPayStateFlg == QR_PAY_STATE_ENABLE || qrPayStateFlg == QR_PAY_STATE_CREDIT_CARD || qrPayStateFlg == QR_PAY_STATE_D_PAYMENT
    }

    private fun isDPayEnable(): Boolean {
        return qrPayStateFlg == QR_PAY_STATE_D_PAYMENT
    }

    /**
     * A d payment user whose last API error code recorded in AppInfomation is 404. Both
     * getErrorMessage and the status-check failure path use it.
     */
    internal fun isDPayCancel(): Boolean {
        return this.isDPayEnable() && AppInfomation.error == 404
    }

    /**
     * Pass false first to save the current brightness and force full brightness, then true to put
     * the saved value back.
     */
    private fun setBrightness(isBack: Boolean) {
        val params = window.attributes
        if (isBack) {
            params.screenBrightness = oldScreenBrightness
        } else {
            oldScreenBrightness = params.screenBrightness
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        }
        window.attributes = params
    }

    /**
     * Decides what the screen shows. It runs once from onCreate and again from the timer's
     * onFinish to replace an expired payment QR. A qrPayStateFlg outside the listed codes matches
     * no branch, so no area is made visible.
     */
    private fun init() {
        val coupon = homeAPIResponse.fuel_coupon

        // クーポン種別が1、4、7以外の場合は、通常クーポンとして表示
        if (this.isNotQRCoupon(coupon?.type)) {
            // Example: a PIN coupon of type 2 lands here even if QR payment is enabled.
            this.showCoupon(this.homeAPIResponse)

        } else {
            when (qrPayStateFlg) {
                QR_PAY_STATE_UNREGISTERED -> {
                    // QRPay未登録の場合は、通常クーポンとして表示
                    this.showCoupon(this.homeAPIResponse)
                }
                QR_PAY_STATE_ENABLE, QR_PAY_STATE_CREDIT_CARD, QR_PAY_STATE_D_PAYMENT -> {
                    // QRPay登録済み、かつ、カード状態が有効の場合は、決済用QR画像を表示
                    this.setLayout(View.VISIBLE)
                    // The payment header is shown right away, before the async payment info
                    // request returns.
                    findViewById<ImageView>(R.id.titleView).visibility = View.GONE
                    findViewById<ImageView>(R.id.titlePaymentView).apply {
                        visibility = View.VISIBLE
                        if (homeAPIResponse.isZeroYenCoupon()) {
                            setImageResource(R.drawable.qr_zero_yen_coupon_pay_header)
                        }
                    }
                    // The callback may arrive off the main thread, so every view change is posted
                    // with runOnUiThread. Polling state is set before the UI work is posted.
                    this.getQRPaymentInfo { isSuccess, result, errorMessage ->
                        if (isSuccess) {
                            this.paymentToken = result?.paymentToken
                            // A null polling() value falls back to 5.0 seconds.
                            this.pollingInterval = result?.polling() ?: DEFAULT_POLLING_INTERVAL
                            this.isEnablePolling = true
                            runOnUiThread {
                                this.showPaymentQRCoupon(result!!, this.homeAPIResponse.customer.b_cleID)
                                this.startTimer(result.expirationInfo)

                                // If the activity is paused by the time this runs, onResume starts
                                // polling instead.
                                if(!this.isBackground) {
                                    this.startPolling()
                                }
                            }
                        } else {
                            this.isEnablePolling = false
                            runOnUiThread {
                                this.showQRPaymentError(errorMessage)
                            }
                        }
                    }
                }
                QR_PAY_STATE_DISABLE -> {
                    runOnUiThread {
                        // QRPay登録済み、かつ、カード状態が無効の場合は、エラーを表示
                        this.showQRPaymentDisable()
                    }

                }
            }
        }
    }

    /**
     * A null type counts as non-QR because it matches none of the three codes.
     */
    private fun isNotQRCoupon(type: Int?): Boolean {
        return type != TYPE_COUPON_FIRST &&
                type != TYPE_COUPON_QR &&
                type != TYPE_COUPON_ZERO_YEN
    }

    /**
     * Used for plain coupons and also by the error screen's button to fall back from payment. Type
     * 5 encodes the customer's QR, while types 1, 4 and 7 encode the coupon's QR. The zero-yen
     * type sends no analytics screen.
     */
    private fun showCoupon(homeAPIResponse: HomeAPIResponse) {
        homeAPIResponse.fuel_coupon?.let {
            when (it.type) {
                TYPE_COUPON_FIRST -> {
                    AnalyticsManager.sendScreen(this, "HOME_FUEL_COUPON_FIRST")
                    this.showQRCommonLayout(it.qr_code, homeAPIResponse.customer.b_cleID)
                }
                TYPE_COUPON_PIN -> {
                    AnalyticsManager.sendScreen(this, "HOME_FUEL_COUPON_PIN")
                    this.showPinCoupon(it.refuelpin)
                }
                TYPE_COUPON_SHOW -> {
                    AnalyticsManager.sendScreen(this, "HOME_FUEL_COUPON_SHOW")
                    this.showShowCoupon()
                }
                TYPE_COUPON_QR -> {
                    AnalyticsManager.sendScreen(this, "HOME_FUEL_COUPON_QR")
                    this.showQRCommonLayout(it.qr_code, homeAPIResponse.customer.b_cleID)
                }
                TYPE_COUPON_QM_MEMBERS -> {
                    AnalyticsManager.sendScreen(this, "HOME_FUEL_COUPON_QM_MEMBERS")
                    this.showQRCommonLayout(homeAPIResponse.customer.qr_code, homeAPIResponse.customer.b_cleID)
                }
                TYPE_COUPON_ZERO_YEN -> {
                    this.showQRCommonLayout(it.qr_code, homeAPIResponse.customer.b_cleID)
                }
            }
        }
    }

    /**
     * mills is the time until the payment QR expires. A negative value starts no timer, so that QR
     * is never refreshed automatically. The text updates once per second.
     */
    private fun startTimer(mills: Long) {
        if (mills < 0) {
            return
        }

        timer = object : CountDownTimer(mills, 1000){
            override fun onTick(millisUntilFinished: Long) {
                // Once payment has finished, the countdown stops changing the text.
                if(this@RennoRiaDetailsActivity.isPaymentComplete){
                    cancel()
                    return
                }

                findViewById<TextView>(R.id.expirationText)?.text = changeMillsToFormat(millisUntilFinished)
            }

            // Runs on the thread that created the timer, the UI thread here. It stops polling,
            // then waits on a worker thread for the last status request to end so the UI thread is
            // not blocked by join. After that it re-runs init for a fresh QR unless payment
            // finished or the activity is gone.
            override fun onFinish() {
                stopPolling()
                val previousThread = pollingThread

                thread {
                    previousThread?.join()
                    runOnUiThread {
                        if(!isPaymentComplete && !isDestroyed) {
                            init()
                        }
                    }
                }
            }
        }.apply {
                start()
            }
    }

    /**
     * One round of the status loop. A stale generation or a stopped flag ends it at once.
     * Otherwise it checks the status, and if payment is not complete yet it sleeps for interval ms
     * and calls itself again from inside the completion callback.
     */
    private fun polling(interval: Long, generation: Int) {
        if (!this.isPollingActive || generation != this.pollingGeneration) {
            return
        }

        this.checkPaymentComplete { isComplete, isError, errorMessage ->
            when {
                // Completion stops polling and the timer before the complete screen is posted, so
                // no further check or refresh starts.
                isComplete -> {
                    this.isPaymentComplete = true
                    stopPolling()
                    this.timer?.cancel()
                    runOnUiThread {
                        this.showPaymentComplete()
                    }
                }
                // Only a d payment cancel reaches this branch. Clearing isEnablePolling keeps
                // onResume from restarting polling, and setting isPaymentComplete keeps the
                // timer's onFinish from fetching a new QR.
                isError -> {
                    this.isEnablePolling = false
                    this.isPaymentComplete = true

                    this.stopPolling()
                    this.timer?.cancel()
                    runOnUiThread {
                        this.showQRPaymentError(errorMessage)
                    }
                }
                else -> {
                    if (this.isPollingActive) {
                        // Example: with pollingInterval 5.0, interval is 5000 ms between rounds.
                        Thread.sleep(interval)
                        this.polling(interval, generation)
                    } else {
                        this.stopPolling()
                        this.timer?.cancel()
                    }
                }
            }
        }
    }

    /**
     * The completion flag is reset for a new payment QR. join waits on the new polling thread until
     * the previous request thread has ended, so two status requests never overlap.
     */
    private fun startPolling() {
        isPaymentComplete = false
        isPollingActive = true
        // Taking a new generation makes any older loop still sleeping return at its next check.
        val generation = ++pollingGeneration
        val previousThread = pollingThread

        thread {
            previousThread?.join()
            // Converts seconds to milliseconds, for example 2.5 to 2500.
            this.polling((this.pollingInterval * 1000).toLong(), generation)
        }
    }

    /**
     * Only clears the flag. A running loop notices at its next check, and an in-flight request
     * still calls back.
     */
    fun stopPolling() {
        this.isPollingActive = false
    }

    /**
     * Shared by plain QR coupons and the payment QR. cardInfo is empty for plain coupons. The
     * payment header, card text and countdown show only when QR pay is enabled and payment info
     * has been fetched; otherwise the plain title is shown.
     */
    private fun showQRCommonLayout(qrCode: String, bCleID: String,  cardInfo: String = "") {
        this.setLayout(View.VISIBLE)
        
        if (this.isQRPayEnable() && this.isEnablePolling) {
            findViewById<ImageView>(R.id.titleView).visibility = View.GONE
            findViewById<ImageView>(R.id.titlePaymentView).apply {
                visibility = View.VISIBLE
                if (homeAPIResponse.isZeroYenCoupon()) {
                    setImageResource(R.drawable.qr_zero_yen_coupon_pay_header)
                }
            }
            findViewById<TextView>(R.id.cardInfoText).apply {
                visibility = View.VISIBLE
                text = cardInfo
            }
            findViewById<TextView>(R.id.expirationText).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.titleView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.titlePaymentView).visibility = View.GONE
            findViewById<TextView>(R.id.cardInfoText).visibility = View.GONE
            findViewById<TextView>(R.id.expirationText).visibility = View.GONE
        }

        var dpi  = resources.displayMetrics.densityDpi
        // 28.5mmをインチに換算した係数をdpiに掛ける
        initialQRSize = (dpi * 1.1220473f).toInt()

        var preferences = PreferenceManager.getDefaultSharedPreferences( this )
        defaultQRSize = preferences.getInt(QRDefaultSizeKey, 0 )
        // With no saved size, the 28.5 mm size is used.
        if (defaultQRSize == 0) {
            defaultQRSize = initialQRSize
        }

        val encoder = BarcodeEncoder()
        findViewById<ImageView>(R.id.qrCode).apply {
            // Encodes a square bitmap of defaultQRSize pixels with no quiet-zone margin.
            setImageBitmap(
                encoder.encodeBitmap(
                    qrCode,
                    BarcodeFormat.QR_CODE,
                    defaultQRSize,
                    defaultQRSize,
                    mapOf(
                        Pair(EncodeHintType.MARGIN, 0),
                        Pair(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE)
                    )
                )
            )

            // Each tap switches between the full and the reduced size.
            setOnClickListener {
                resizeQR()
            }
        }

        findViewById<TextView>(R.id.bcleText).text = String.format(BCLE_ID, bCleID)
        findViewById<TextView>(R.id.qrSizeModifyTextView).visibility = View.VISIBLE
    }

    private fun showPaymentQRCoupon(result: QRPaymentInfoAPIResponse, bCleID: String) {
        AnalyticsManager.sendScreen(this, "HOME_FUEL_COUPON_QRKESSAI")
        
        // d payment shows a fixed label. Otherwise the card brand and card info are joined with
        // one space.
        val cardInfo = if (this.isDPayEnable()) {
            D_PAYMENT
        } else {
            String.format("%s %s", result.creditBrand, result.cardInfo)
        }
        this.showQRCommonLayout(result.qrCode, bCleID,  cardInfo)
    }

    private fun showShowCoupon() {
        this.setLayout(pinOrShowAreaVisible = View.VISIBLE)
        findViewById<ImageView>(R.id.showCouponView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.pinView).visibility = View.GONE
    }

    /**
     * Shows the refuel PIN as text in the PIN/show area and hides the show-only image.
     */
    private fun showPinCoupon(refuelPin: String) {
        this.setLayout(pinOrShowAreaVisible = View.VISIBLE)
        findViewById<ImageView>(R.id.showCouponView).visibility = View.GONE
        findViewById<TextView>(R.id.pinView).apply {
            visibility = View.VISIBLE
            text = refuelPin
        }
    }

    /**
     * Hides every other area so only the completion area remains.
     */
    private fun showPaymentComplete() {
        AnalyticsManager.sendScreen(this, "HOME_FUEL_COUPON_QRCOMPLETE")
        
        this.setLayout(qrOrMembersAreaVisible = View.GONE, pinOrShowAreaVisible = View.GONE, paymentQRErrorAreaVisible = View.GONE, completeAreaVisible =  View.VISIBLE)
        if (homeAPIResponse.isZeroYenCoupon()) {
            findViewById<ImageView>(R.id.titlePaymentCompleteView).setImageResource(R.drawable.qr_zero_yen_coupon_pay_header)
        }
    }

    /**
     * Zero-yen coupons have no fallback button, so the button row and divider are hidden and the
     * message area fills the height. Other coupons get a button that logs an event and shows the
     * plain coupon through showCoupon. A null message leaves the text empty.
     */
    private fun showQRPaymentError(errorMessage: String?) {
        AnalyticsManager.sendScreen(this, "HOME_FUEL_COUPON_QRERROR")
        
        this.setLayout(paymentQRErrorAreaVisible = View.VISIBLE)
        if (homeAPIResponse.isZeroYenCoupon()) {
            findViewById<ImageView>(R.id.titlePaymentErrorView).setImageResource(R.drawable.qr_zero_yen_coupon_pay_header)
            findViewById<View>(R.id.line).visibility = View.GONE
            findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.GONE

            val errorMessageLayout = findViewById<LinearLayout>(R.id.errorMessageLayout)
            (errorMessageLayout.layoutParams as LinearLayout.LayoutParams).let {
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
                errorMessageLayout.layoutParams = it
            }
        } else {
            findViewById<Button>(R.id.displayCouponQrButton).setOnClickListener {
                AnalyticsManager.sendEvent(
                    "QRKessai_Button",
                    mapOf(Pair("COUPON_QR", "TAP"))
                )
                this.showCoupon(this.homeAPIResponse)
            }
        }
        
        findViewById<TextView>(R.id.errorText).text =
            errorMessage ?: ""
    }

    /**
     * Same layout as the payment error, with a fixed message for a disabled card and no analytics.
     */
    private fun showQRPaymentDisable() {
        this.setLayout(paymentQRErrorAreaVisible = View.VISIBLE)
        if (homeAPIResponse.isZeroYenCoupon()) {
            findViewById<ImageView>(R.id.titlePaymentErrorView).setImageResource(R.drawable.qr_zero_yen_coupon_pay_header)
            findViewById<View>(R.id.line).visibility = View.GONE
            findViewById<LinearLayout>(R.id.buttonLayout).visibility = View.GONE

            val errorMessageLayout = findViewById<LinearLayout>(R.id.errorMessageLayout)
            (errorMessageLayout.layoutParams as LinearLayout.LayoutParams).let {
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
                errorMessageLayout.layoutParams = it
            }
        } else {
            findViewById<Button>(R.id.displayCouponQrButton).setOnClickListener {
                this.showCoupon(this.homeAPIResponse)
            }
        }
        findViewById<TextView>(R.id.errorText).text = DISABLE_QR_PAY
    }

    /**
     * Every parameter defaults to GONE, so each call sets all four areas. Callers pass only the
     * areas to show; for example, setLayout(View.VISIBLE) shows just the QR area.
     */
    private fun setLayout(qrOrMembersAreaVisible: Int = View.GONE, pinOrShowAreaVisible: Int = View.GONE, paymentQRErrorAreaVisible: Int = View.GONE, 
        completeAreaVisible: Int = View.GONE) {
        
        findViewById<LinearLayout>(R.id.qrOrMembersCouponLayout).visibility = qrOrMembersAreaVisible
        findViewById<LinearLayout>(R.id.pinOrShowCouponLayout).visibility = pinOrShowAreaVisible
        findViewById<LinearLayout>(R.id.qrPaymentErrorLayout).visibility = paymentQRErrorAreaVisible
        findViewById<RelativeLayout>(R.id.completeLayout).visibility = completeAreaVisible
    }

    /**
     * Passes the result to completion as success flag, response and user message. The request
     * thread is interrupted and cleared before completion runs on both outcomes, and failures are
     * turned into text by getErrorMessage.
     */
    private fun getQRPaymentInfo(completion: (Boolean, QRPaymentInfoAPIResponse?, String?) -> Unit) {
        APIAccess.Access(
            QRPaymentInfoAPIConfig(authId!!, homeAPIResponse.customer.b_cleID, firstflg, qrPayStateFlg),

            { qrInfoThread = it },

            { result: Result<QRPaymentInfoAPIResponse> ->
                result.onSuccess {
                    this.stopQRInfoThread()
                    completion(true, it, null)
                }

                result.onFailure {
                    this.stopQRInfoThread()
                    completion(false, null, this.getErrorMessage(it))
                }
            }
        )
    }

    /**
     * Any exception from interrupt is ignored, and the reference is cleared in finally either way.
     */
    private fun stopQRInfoThread() {
        try {
            qrInfoThread?.interrupt()
        } catch (e: Exception) {
        } finally {
            qrInfoThread = null
        }
    }

    /**
     * Calls completion with isComplete, isError and a message. A failure counts as an error only
     * for a d payment cancel; any other failure, or a missing authId or token, reports
     * not-yet-complete so polling keeps going. pollingThread is replaced with each new request
     * thread.
     */
    private fun checkPaymentComplete(completion: (Boolean, Boolean, String) -> Unit) {
        authId?.let {
            paymentToken?.let {
                APIAccess.Access(
                    ReadQRFinishAPIConfig(authId!!, paymentToken!!),

                    { pollingThread = it },

                    { result: Result<ReadQRFinishAPIResponse> ->
                        result.onSuccess {
                            completion(it.isCompleted, false, "")
                        }

                        result.onFailure {
                            if(this.isDPayCancel()) {
                                completion(false, true, this.getErrorMessage(it))
                            } else {
                                completion(false, false, "")
                            }
                        }
                    }
                )
                return
            }
        }

        completion(false, false, "")
    }



    /**
     * Unwraps APIAccess.WrapperException to the exception it carries. The checks run in order:
     * network lookup failure, socket timeout, expired card, d payment cancel, then the server
     * message stored in AppInfomation, or the generic text when that message is empty.
     */
    internal fun getErrorMessage(error:Throwable): String {
        val e = if(error is APIAccess.WrapperException) {
            error.originException
        } else {
            error
        }
        var message = ""

        when {
            e is UnknownHostException -> {
                message = EXCEPTION_MESSAGE_UNKNOWN_HOST
            }

            e is SocketTimeoutException -> {
                message = EXCEPTION_SOCKET_TIME_OUT
            }
            AppInfomation.isCreditCardExpiredError() -> {
                message = EXCEPTION_CREDIT_CARD_EXPIRED

            }

            this.isDPayCancel() -> {
                message = EXCPTION_DPAYMENT_APPROVAL_CANCEL
            }

            else -> {
                if (AppInfomation.errorMessage != "") {
                    message = AppInfomation.errorMessage
                } else {
                    message = EXCEPTION_OTHER
                }
            }
        }

        return message
    }

    /**
     * Formats as minutes and seconds. Example: 125000 ms gives "02:05". Minutes are not capped, so
     * 3600000 ms gives "60:00".
     */
    private fun changeMillsToFormat(mills: Long): String {
        return String.format("%02d:%02d", mills / (60 * 1000), (mills / 1000) % 60)
    }

    /**
     * Switches between the 28.5 mm size and 85% of it. Example: 471 becomes 400 after 471 × 0.85 =
     * 400.35 is truncated, and the next tap restores 471. If the saved size differs from
     * initialQRSize, the first tap resets it to initialQRSize.
     */
    private fun resizeQR() {

        if(initialQRSize == defaultQRSize) {
            var d = defaultQRSize.toDouble() * 0.85
            defaultQRSize = d.toInt()
        } else {
            defaultQRSize = initialQRSize
        }

        // Only the view's size changes; the bitmap encoded in showQRCommonLayout is reused.
        var params = findViewById<ImageView>(R.id.qrCode).layoutParams
        params.width = defaultQRSize
        params.height = defaultQRSize
        findViewById<ImageView>(R.id.qrCode).layoutParams = params

        // The new size is saved so the next showQRCommonLayout starts at it.
        PreferenceManager.getDefaultSharedPreferences( this )
            .edit()
            .putInt(QRDefaultSizeKey,defaultQRSize)
            .apply()
    }

    //テスト用qrPayment取得処理
    private fun getQRPaymentInfoTest(isSuccess: Boolean, completion: (Boolean, QRPaymentInfoAPIResponse?, String?) -> Unit) {
        thread {
            Thread.sleep(1 * 1000)

            if (isSuccess) {
                completion(
                    true,
                    QRPaymentInfoAPIResponse(
                        1,
                        "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXgPHWDPIWFM7RZOJJYIJ0KGL0M0NDO1P0QBMXXXYW9XM                          01EYGQCWDNEMFMHPQKKIKQKHLGOEPEOIQE       1                                                                             CQ00",
                        "************4038",
                        "JCB",
                        "2022/04/15 10:00:00",
                        "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX",
                        0.0

                    ),
                    null
                )
            } else {
                completion(
                    false,
                    null,
                    "テストエラー"
                )
            }
        }
    }

    //テスト用qrPayment決済結果取得処理
    private fun checkPaymentCompleteTest(completion: (Boolean, Boolean, String) -> Unit) {
        thread {
            Thread.sleep(5 * 1000)

            completion(
                false,
                true,
                "テストエラー"
            )
        }
    }

}
