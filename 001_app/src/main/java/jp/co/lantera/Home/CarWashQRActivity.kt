/*
 * Shows two QR codes for a car wash coupon. The first encodes a one-time code fetched from the
 * server with the auth ID and the best mySS code. The second encodes the customer QR value already
 * held in the home response passed in the intent. The window runs at full brightness while this
 * screen is open, and onDestroy puts back the earlier value. onCreate must fill the intent data
 * and image views before calling execApi, because execApi and its callback read them; a fling on
 * the coupon scroll area is only logged.
 */
package jp.co.lantera.Home

import android.graphics.Bitmap
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.datamatrix.encoder.SymbolShapeHint
import com.journeyapps.barcodescanner.BarcodeEncoder
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.CarWashQRAPIConfig
import jp.co.lantera.API.Response.CarWashQRAPIResponse
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.authID
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.homeApiDataName

/**
 * 洗車クーポンを使う際に必要なQRコードを表示する画面
 */
class CarWashQRActivity : CommonActivity() {

    /**
     * SCREEN_BRIGHTNESS is the top of the window brightness range of 0 to 1. The two sizes are
     * printed QR widths in millimetres, which execApi converts to pixels.
     */
    companion object {
        const val SCREEN_BRIGHTNESS = 1.0f
        const val QR_SIZE_28MM: Float = 28.5f
        const val QR_SIZE_29MM: Float = 29.0f
    }

    // ホーム画面で取得した情報
    private lateinit var homeAPIResponse: HomeAPIResponse
    private lateinit var authId: String
    private lateinit var mGestureDetector: GestureDetector

    /**
     * Holds the window brightness from before this screen changed it. If no override had been set,
     * this is the platform's no-override value, so restoring it hands brightness back to the
     * system setting.
     */
    private var oldScreenBrightness = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_wash_qr)

        // Home呼び出し時のレスポンスを取得
        homeAPIResponse = intent.getSerializableExtra(homeApiDataName) as HomeAPIResponse
        // This extra is required, like the home response above it: a missing value makes the cast
        // throw.
        authId = intent.getStringExtra(authID) as String

        // QR表示先
        oneTimeCodeQRImage = findViewById(R.id.oneTimeCodeQRImage)
        vehicleQRImage = findViewById(R.id.vehicleQRImage)

        // スクリーンの輝度を強め
        val layout = window.attributes
        oldScreenBrightness = layout.screenBrightness
        // The change applies only to this window and is undone in onDestroy.
        layout.screenBrightness = SCREEN_BRIGHTNESS
        window.attributes = layout

        // 戻るボタン
        findViewById<Button>(R.id.closeButton).setOnClickListener{
            finish()
        }

        // ジャスチャー定義
        mGestureDetector = GestureDetector(this, mOnGestureListener)

        // お得にもらえるスクロールの設定
        findViewById<View>(R.id.couponScroll).setOnTouchListener { v, event ->
            mGestureDetector.onTouchEvent(event)
        }

        // QR作成API実行
        execApi()
    }

    /**
     * Built when the activity is constructed, so it already exists when onCreate creates the
     * detector. onFling logs a swipe and returns false, as the other inherited callbacks do. The
     * detector therefore never reports the touch as used, and the scroll view still handles it.
     */
    private val mOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            event1: MotionEvent,
            event2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            AnalyticsManager.sendEvent("CarWashCouponButton", mapOf("SWIPE_QR" to "SWIPE"))
            return false
        }
    }

    private lateinit var vehicleQRImage: ImageView
    private lateinit var oneTimeCodeQRImage: ImageView

    /// QRを作成（生成）するためのAPIを実行
    private fun execApi() {
        // best_myss is asserted non-null, so this call needs a home response that has a best mySS.
        val config = CarWashQRAPIConfig(authId, homeAPIResponse.best_myss!!.code)
        APIAccess.Access(config) { result ->

            // QRAPI実行成功時
            result.onSuccess {
                val qrresponse = it as CarWashQRAPIResponse

                // runOnUiThread makes the bitmap work and view updates run on the main thread,
                // whatever thread delivers the result.
                runOnUiThread {
                    // mmをdpiから画素数に換算する（1インチ = 25.4mm）
                    val qrSize28mm = (resources.displayMetrics.densityDpi * (QR_SIZE_28MM / 25.4f)).toInt()
                    val qrSize29mm = (resources.displayMetrics.densityDpi * (QR_SIZE_29MM / 25.4f)).toInt()
                    // Both encodes share one try block. A WriterException from the first skips the
                    // second and leaves the image views empty, and the screen event below is still
                    // sent.
                    try {
                        // API実行で取得したonetimeCodeをQRにする
                        val bitmap: Bitmap = BarcodeEncoder().encodeBitmap(
                            qrresponse.oneTimeCode, BarcodeFormat.QR_CODE, qrSize28mm,qrSize28mm,
                            mapOf(
                                EncodeHintType.MARGIN to 0,
                                EncodeHintType.DATA_MATRIX_SHAPE to SymbolShapeHint.FORCE_SQUARE
                            )
                        )
                        // QR表示
                        oneTimeCodeQRImage.setImageBitmap(bitmap)

                        // ホーム画面で取得したQRにもとにQRを作成
                        val vehicleQRCodebitmap: Bitmap = BarcodeEncoder().encodeBitmap(
                            homeAPIResponse.customer.qr_code, BarcodeFormat.QR_CODE, qrSize29mm,qrSize29mm,
                            mapOf(
                                EncodeHintType.MARGIN to 0,
                                EncodeHintType.DATA_MATRIX_SHAPE to SymbolShapeHint.FORCE_SQUARE
                            )
                        )
                        // QR表示
                        vehicleQRImage.setImageBitmap(vehicleQRCodebitmap)

                    } catch (e: WriterException) {

                    }

                    // トラッキング計測
                    AnalyticsManager.sendScreen(this, "CARWASH_QR")
                }
            }

            // 失敗時
            result.onFailure {
                // A 503 status closes the screen once the error dialog is answered. Any other
                // failure adds one to retryCount and calls execApi again from the dialog,
                // repeating until the call succeeds or a 503 arrives.
                if (AppInfomation.error == 503) {
                    // 503のエラーのときは画面を閉じる
                    defaultAPIError(it,
                        { _, _ ->
                            this.finish()
                        }
                    )
                } else {
                    // 再度APIを呼び出す
                    AppInfomation.retryCount++
                    defaultAPIError(it,
                        { _, _ ->
                            // OKボタンを押したときの処理
                            this.execApi()
                        }
                    )
                }
            }
        }
    }
    // アクティビティ破棄時
    override fun onDestroy() {
        super.onDestroy()

        // スクリーンの輝度を戻す
        val layout = window.attributes
        // Restores the value saved in onCreate. The attributes object must be assigned back to the
        // window for the change to take effect.
        layout.screenBrightness = oldScreenBrightness
        window.attributes = layout
    }
}
