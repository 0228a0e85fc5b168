/*
 * Shows one fuel coupon from the home API response that the launching intent passes in, building
 * its views in code according to the coupon's type. Types 1 and 4 get two numbered QR panels, type
 * 2 shows the refuel PIN as large text, type 3 shows a fixed coupon image and type 5 shows one
 * customer QR panel. While the screen is open, window brightness is forced to full; onCreate saves
 * the old value and onDestroy restores it. Touches on the scroll view go to a gesture detector,
 * which sends a swipe analytics event on a fling for types 1 and 4.
 */
package jp.co.lantera.Home

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.convertDp2Px
import jp.co.lantera.common.getScreenSize
import jp.co.lantera.common.homeApiDataName

class CouponDetailsActivity : CommonActivity() {

    /**
     * Stays 0 until onCreate copies the coupon's type into it. With no coupon, or any type other
     * than 1 or 4, the fling handler sends no event.
     */
    var fuel_coupon_type: Int = 0
    /**
     * Holds the window brightness read in onCreate before it is forced to 1f, so that onDestroy
     * can write it back.
     */
    var oldScreenBrightness: Float = 0.0f
    /**
     * Built in onCreate before the scroll view's touch listener is attached, so the listener never
     * sees it uninitialized.
     */
    lateinit var mGestureDetector: GestureDetector
    lateinit var couponArea: LinearLayout

    /**
     * Only onFling is overridden. Every other gesture callback keeps the SimpleOnGestureListener
     * default.
     */
    private val mOnGestureListener = object: GestureDetector.SimpleOnGestureListener() {
        // Runs once for each fling the detector recognizes, whatever its direction or speed.
        // Returning false leaves the touch to the scroll view, so scrolling still works.
        override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            Log.d("CouponDetailsActivity", "sendEvent() fuel_coupon_type : $fuel_coupon_type")
            // Only the QR coupon types send an event, and each uses its own key. For example, type
            // 4 sends HOME_FUEL_COUPON_QR = SWIPE.
            when (fuel_coupon_type) {
                1 -> {
                    AnalyticsManager.sendEvent("RennoRia", mapOf("HOME_FUEL_COUPON_FIRST" to "SWIPE"))
                }
                4 -> {
                    AnalyticsManager.sendEvent("RennoRia", mapOf("HOME_FUEL_COUPON_QR" to "SWIPE"))
                }
            }
            return false
        }
    }

    /**
     * Pairs with the brightness override in onCreate, so the forced full brightness lasts only as
     * long as this activity exists.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 画面の明るさを元に戻す
        val lpWindow = window.attributes
        // Writes back the value saved before the override. Reassigning window.attributes is what
        // makes the window apply the change.
        lpWindow.screenBrightness = oldScreenBrightness
        window.attributes = lpWindow

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_details)


        // Has to exist before the touch listener below can forward events to it.
        mGestureDetector = GestureDetector(this, mOnGestureListener)

        // 表示中は画面の明るさを最大にする
        val lpWindow = window.attributes
        // Read before the overwrite on the next line, or the restore in onDestroy would also set
        // full brightness.
        oldScreenBrightness = lpWindow.screenBrightness
        // 1f is the top of the 0 to 1 brightness range, giving full brightness while the QR codes
        // are shown.
        lpWindow.screenBrightness = 1f
        window.attributes = lpWindow

        couponArea = findViewById<LinearLayout>(R.id.couponArea)

        // The launching intent must carry the response under homeApiDataName. A missing extra
        // makes this non-null cast throw.
        val homeApiResponse: HomeAPIResponse = intent.getSerializableExtra(homeApiDataName) as HomeAPIResponse
        val couponLayout = findViewById<LinearLayout>(R.id.couponLayout)
        // With no fuel coupon, no coupon panel is built, the name and description keep their
        // layout defaults and fuel_coupon_type stays 0.
        homeApiResponse.fuel_coupon?.let {
            // Sends one screen name per coupon type. An unknown type sends an empty screen name.
            AnalyticsManager.sendScreen(this, when (it.type) {
                1 -> "HOME_FUEL_COUPON_FIRST"
                2 -> "HOME_FUEL_COUPON_PIN"
                3 -> "HOME_FUEL_COUPON_SHOW"
                4 -> "HOME_FUEL_COUPON_QR"
                5 -> "HOME_FUEL_COUPON_QM_MEMBERS"
                else -> ""
            })
            // Kept for the fling handler, which runs after onCreate has returned.
            fuel_coupon_type = it.type
            when(it.type) {
                // Both QR types build the same two panels. They differ only in their screen name
                // and swipe event key.
                1, 4 -> {
                    // The customer code comes first and the coupon code second. This order decides
                    // the "1" and "2" labels and which panel gets the index-0 extras.
                    val qrCodes: Array<String> = arrayOf(homeApiResponse.customer.qr_code, it.qr_code)
                    qrCodes.forEachIndexed { index, qrCode ->
                        val mainLayout = RelativeLayout(this)
                        // Clipping is turned off so the header image, with its -10dp top margin,
                        // can draw above the panel's top edge.
                        mainLayout.clipChildren = false
                        mainLayout.clipToPadding = false
                        mainLayout.setBackgroundColor(Color.parseColor("#F5F7F7"))
                        // Each panel is a fixed 297dp wide. The right margin set on these params
                        // after addView separates the first panel from the second.
                        val mainLayoutParams = LinearLayout.LayoutParams(convertDp2Px(297.0f, this).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)

                        val labelView = TextView(this)
                        labelView.id = View.generateViewId()
                        // Index 0 gives the label "1" and index 1 gives "2".
                        labelView.text = (index + 1).toString()
                        labelView.setTextColor(ContextCompat.getColor(this, R.color.textGray))
                        labelView.gravity = android.view.Gravity.CENTER
                        labelView.textSize = 80.0f
                        val labelLayoutParams = RelativeLayout.LayoutParams(convertDp2Px(48.0f, this).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                        labelLayoutParams.leftMargin = convertDp2Px(20.0f, this).toInt()
                        mainLayout.addView(labelView, labelLayoutParams)

                        val contentLayout = LinearLayout(this)
                        contentLayout.gravity = android.view.Gravity.LEFT or android.view.Gravity.CENTER_VERTICAL
                        contentLayout.orientation = LinearLayout.VERTICAL

                        val contentLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        // RIGHT_OF needs the generated id from above, which places the content
                        // column just right of the 48dp label.
                        contentLayoutParams.addRule(RelativeLayout.RIGHT_OF, labelView.id)
                        mainLayout.addView(contentLayout, contentLayoutParams)

                        // The instruction text appears only on the first panel, telling the user
                        // to swipe after it has been read.
                        if (index == 0) {
                            val descTextView = TextView(this)
                            descTextView.text = "読み込み後にスワイプしてください。"
                            descTextView.textSize = 12.0f
                            descTextView.gravity = android.view.Gravity.CENTER_HORIZONTAL
                            val descTextLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            descTextLayoutParams.topMargin = convertDp2Px(11.0f, this).toInt()
                            contentLayout.addView(descTextView, descTextLayoutParams)
                        }

                        val qrcodeImage = ImageView(this)
                        val qrcodeHeight: Int = convertDp2Px(120.0f, this).toInt()
                        val qrcodeLayoutParams = LinearLayout.LayoutParams(qrcodeHeight, qrcodeHeight)
                        // The first QR gets 5dp because the instruction text already sits above
                        // it. The second, which has no text, gets 30dp.
                        if (index == 0) {
                            qrcodeLayoutParams.topMargin = convertDp2Px(5.0f, this).toInt()
                        } else {
                            qrcodeLayoutParams.topMargin = convertDp2Px(30.0f, this).toInt()
                        }
                        qrcodeLayoutParams.leftMargin = convertDp2Px(32.0f, this).toInt()
                        try {
                            val encoder = BarcodeEncoder()
                            // Encodes a square bitmap of qrcodeHeight pixels (120dp). If encoding
                            // throws a WriterException, the trace is printed, the image stays
                            // empty and the panel is still added.
                            val bitmap = encoder.encodeBitmap(qrCode, BarcodeFormat.QR_CODE, qrcodeHeight, qrcodeHeight)
                            qrcodeImage.setImageBitmap(bitmap)
                        } catch (e: WriterException) {
                            e.printStackTrace()
                        }
                        contentLayout.addView(qrcodeImage, qrcodeLayoutParams)

                        if (index == 0) {
                            // The swipe icon is placed only by margins within the panel. At 233dp
                            // from the left plus 48dp of width, it ends at 281dp, inside the 297dp
                            // panel.
                            val swipImage = ImageView(this)
                            swipImage.setImageResource(R.drawable.qr_ic_swipe)
                            val swipeImageSize = convertDp2Px(48.0f, this).toInt()
                            val swipeImageLayoutParams = LinearLayout.LayoutParams(swipeImageSize, swipeImageSize)
                            swipeImageLayoutParams.topMargin = convertDp2Px(71.0f, this).toInt()
                            swipeImageLayoutParams.leftMargin = convertDp2Px(233.0f, this).toInt()
                            mainLayout.addView(swipImage, swipeImageLayoutParams)
                        }

                        val qrcodeImageBack = ImageView(this)
                        // The first panel uses header drawable qr1 and the second uses qr2.
                        if (index == 0) {
                            qrcodeImageBack.setImageResource(R.drawable.ic_oilcoupon_qr1)
                        } else{
                            qrcodeImageBack.setImageResource(R.drawable.ic_oilcoupon_qr2)
                        }

                        val qrcodeBackWidth: Int = convertDp2Px(120.0f, this).toInt()
                        val qrcodeBackHeight: Int = convertDp2Px(20.0f, this).toInt()
                        val qrcodeBackLayoutParams = RelativeLayout.LayoutParams(qrcodeBackWidth, qrcodeBackHeight)
                        // The negative top margin lifts the 20dp-high header 10dp above the panel.
                        // Its 98dp left margin plus 120dp width puts it between 98dp and 218dp.
                        qrcodeBackLayoutParams.topMargin = convertDp2Px(-10.0f, this).toInt()
                        qrcodeBackLayoutParams.leftMargin = convertDp2Px(98.0f, this).toInt()
                        mainLayout.addView(qrcodeImageBack, qrcodeBackLayoutParams)

                        val ccIdView = TextView(this)
                        // Shows the customer's vehicle ID under the QR code, prefixed with
                        // "ビークルID".
                        ccIdView.text = "ビークルID ${homeApiResponse.customer.b_cleID}"
                        ccIdView.setTextColor(ContextCompat.getColor(this, R.color.textGray))
                        ccIdView.textSize = 13.0f
                        ccIdView.gravity = android.view.Gravity.CENTER_HORIZONTAL
                        val ccIdViewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        ccIdViewParams.topMargin = convertDp2Px(8.0f, this).toInt()
                        contentLayout.addView(ccIdView, ccIdViewParams)
                        // Panels are appended to couponLayout in loop order, so the customer panel
                        // always comes before the coupon panel.
                        couponLayout.addView(mainLayout, mainLayoutParams)
                        // Set after addView on the params object the panel already holds. Since no
                        // layout pass has run during onCreate, the 12dp gap is still applied.
                        if(index == 0) {
                            mainLayoutParams.rightMargin = convertDp2Px(12.0f, this).toInt()
                        }
                    }
                }
                // The width is the screen width minus 56dp. For example, a 1080px-wide screen at
                // density 3 gives 1080 - 168 = 912px.
                3 -> {
                    val mainLayout = LinearLayout(this)
                    mainLayout.setBackgroundColor(Color.parseColor("#F5F7F7"))
                    mainLayout.gravity = android.view.Gravity.CENTER
                    mainLayout.orientation = LinearLayout.VERTICAL

                    val mainLayoutParams = LinearLayout.LayoutParams(
                            getScreenSize().x - convertDp2Px(56.0f, this).toInt(), ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    val qrcodeImage = ImageView(this)
                    val qrcodeImageWidth = convertDp2Px(144.0f, this).toInt()
                    val qrcodeImageHeight = convertDp2Px(60.0f, this).toInt()

                    val qrcodeImageParams = LinearLayout.LayoutParams(qrcodeImageWidth, qrcodeImageHeight)
                    // Shows a fixed drawable, not a generated code, so nothing from the response
                    // is encoded for this type.
                    qrcodeImage.setImageResource(R.drawable.img_coupon)
                    mainLayout.addView(qrcodeImage, qrcodeImageParams)
                    couponLayout.addView(mainLayout, mainLayoutParams)
                }
                // Shows the coupon's refuelpin as 44sp bold text, centered in a panel with the
                // same width as type 3.
                2 -> {
                    val mainLayout = LinearLayout(this)
                    mainLayout.setBackgroundColor(Color.parseColor("#F5F7F7"))
                    mainLayout.gravity = android.view.Gravity.CENTER
                    mainLayout.orientation = LinearLayout.VERTICAL
                    val mainLayoutParams = LinearLayout.LayoutParams(
                            getScreenSize().x - convertDp2Px(56.0f, this).toInt(), ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    val pointTextView = TextView(this)
                    pointTextView.text = it.refuelpin
                    pointTextView.setTextColor(ContextCompat.getColor(this, R.color.textBlack))
                    pointTextView.textSize = 44.0f
                    pointTextView.typeface = android.graphics.Typeface.DEFAULT_BOLD
                    val pointTextViewParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    mainLayout.addView(pointTextView, pointTextViewParams)
                    couponLayout.addView(mainLayout, mainLayoutParams)
                }
                // Shows a single panel with only the customer's QR code. The header image is
                // centered instead of placed at a fixed left offset.
                5 -> {
                    val mainLayout = RelativeLayout(this)
                    mainLayout.clipChildren = false
                    mainLayout.clipToPadding = false
                    mainLayout.setBackgroundColor(Color.parseColor("#F5F7F7"))
                    val mainLayoutParams = RelativeLayout.LayoutParams(getScreenSize().x - convertDp2Px(56.0f, this).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)

                    val contentLayout = LinearLayout(this)
                    // The content fills the whole panel, and CENTER gravity stacks the QR code and
                    // vehicle ID in its middle.
                    contentLayout.setBackgroundColor(Color.parseColor("#F5F7F7"))
                    contentLayout.gravity = android.view.Gravity.CENTER
                    contentLayout.orientation = LinearLayout.VERTICAL
                    val contentLayoutParams = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    val qrcodeImage = ImageView(this)
                    val qrcodeHeight: Int = convertDp2Px(120.0f, this).toInt()
                    val qrcodeLayoutParams = LinearLayout.LayoutParams(qrcodeHeight, qrcodeHeight)
                    qrcodeLayoutParams.topMargin = convertDp2Px(30.0f, this).toInt()
                    // As for the QR types, an encoding failure only prints the trace and leaves
                    // the image blank.
                    try {
                        val encoder = BarcodeEncoder()
                        val bitmap = encoder.encodeBitmap(homeApiResponse.customer.qr_code, BarcodeFormat.QR_CODE, qrcodeHeight, qrcodeHeight)
                        qrcodeImage.setImageBitmap(bitmap)
                    } catch (e: WriterException) {
                        e.printStackTrace()
                    }
                    contentLayout.addView(qrcodeImage, qrcodeLayoutParams)

                    val ccIdView = TextView(this)
                    ccIdView.text = "ビークルID ${homeApiResponse.customer.b_cleID}"
                    ccIdView.setTextColor(ContextCompat.getColor(this, R.color.textGray))
                    ccIdView.textSize = 15.0f
                    val ccIdViewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ccIdViewParams.topMargin = convertDp2Px(8.0f, this).toInt()
                    contentLayout.addView(ccIdView, ccIdViewParams)
                    mainLayout.addView(contentLayout, contentLayoutParams)
                    val qrcodeImageBack = ImageView(this)
                    qrcodeImageBack.setImageResource(R.drawable.ic_oilcoupon_qr1)
                    val qrcodeBackWidth: Int = convertDp2Px(120.0f, this).toInt()
                    val qrcodeBackHeight: Int = convertDp2Px(20.0f, this).toInt()
                    val qrcodeBackLayoutParams = RelativeLayout.LayoutParams(qrcodeBackWidth, qrcodeBackHeight)
                    // Lifts the header 10dp above the panel. The panel's disabled clipping keeps
                    // that part visible.
                    qrcodeBackLayoutParams.topMargin = convertDp2Px(-10.0f, this).toInt()
                    qrcodeBackLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    mainLayout.addView(qrcodeImageBack, qrcodeBackLayoutParams)
                    couponLayout.addView(mainLayout, mainLayoutParams)
                }
                else -> {

                }
            }

            // The name and description are filled for every coupon type, including unknown ones
            // that build no panel.
            val couponName = findViewById<TextView>(R.id.nameView)
            couponName.text = it.name

            val couponDescriptor = findViewById<TextView>(R.id.descriptionView)
            couponDescriptor.text = it.description
        }

        val scrollView = findViewById<View>(R.id.couponScroll)
        // Every touch is passed to the detector, and its result is returned. Because onFling
        // returns false, flings are reported to analytics without being consumed.
        scrollView.setOnTouchListener { cl, ev ->
            mGestureDetector.onTouchEvent(ev)
        }

        val exitButton = findViewById<Button>(R.id.closeButton)
        // Closing finishes the activity, which brings onDestroy and the brightness restore.
        exitButton.setOnClickListener {
            finish()
        }
    }
}
