/*
 * Reads the QR codes on a vehicle inspection certificate from the camera preview, sends the
 * combined data to an API, checks the reply and moves on to the next screen. onResume asks for
 * camera permission or registers the surface callback, and starts a 30-second timeout. When the
 * surface is created, the camera opens and, while no QRInclusionManager exists yet, the type
 * selection screen starts. onActivityResult builds the manager for the chosen type and attaches
 * the preview callback. Each frame is decoded on a worker thread until isEndRead, then the camera
 * stops, the timeout is cancelled and accessCarQRReaderAPI validates the reply before starting the
 * maker selection or end screen.
 */
package jp.co.lantera.QR

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Semaphore
import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.CarQRReaderAPIConfig
import jp.co.lantera.API.Response.CarQRReaderAPIResponse
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.CommonActivity
import jp.co.lantera.common.defaultAPIError
import jp.co.lantera.common.qrAPIData
import jp.co.lantera.common.qrDataName
import jp.co.lantera.common.qrEndSelect
import jp.co.lantera.common.qrReadSelect
import jp.co.lantera.common.reload
import jp.co.lantera.common.simpleDialog
import kotlin.concurrent.thread

class QrReadActivity : CommonActivity() {
    companion object {
        /**
         * Request code for the type selection screen, which must answer with result code 801 and a
         * qrReadSelect extra or this screen closes.
         */
        val SELECT_REQUEST = 800

        const val TEXT_CAR_NORMAL = "QRコード8つのうち、左から2番目以降の\n5つを読み込んでください。"
        const val TEXT_CAR_NORMAL_ELECTRIC = "QRコード５つを読み込んでください。\n　"
        const val TEXT_CAR_LIGHT = "3つのQRコードを全て読み込んでください。\n(QRコードが6つの方は右端の3つを読み込んでください)"

        const val READ_QR_ERROR_HAVE_TO_READ_ELECTRIC = "電子車検証以外が読み取られました。お手数おかけしますが、車検証の選択画面で電子車検証を選択して再度読み取りをお願い致します。"
        const val READ_QR_ERROR_HAVE_TO_READ_NORMAL = "電子車検証が読み取られました。お手数おかけしますが、車検証の選択画面で普通車検証を選択して再度読み取りをお願い致します。"

        const val BUTTON_TITLE = "閉じる"
        /**
         * Request code for the maker selection or end screen, whose reply is only acted on with
         * result code 901.
         */
        val READEND_REQUEST = 900
        /**
         * Result code returned to the caller together with the car data string under qrAPIData.
         */
        val RESULT_CODE = 101
    }

    /**
     * Set in surfaceCreated and reset to null by cameraStop, so every use goes through a safe
     * call.
     */
    var camera: Camera? = null
    lateinit var cameraView: SurfaceView
    /**
     * Stays null until a type is chosen; surfaceCreated uses null to open the selection screen,
     * and previewCallback ignores frames while it is null.
     */
    var qrManager: QRInclusionManager? = null
    /**
     * Eight icons in layout order: five progress icons then three noProgress icons; the index
     * returned by decordQR is used directly as the position here.
     */
    lateinit var progressArray: Array<ImageView>

    /**
     * Created in onCreate with one permit so only one frame is decoded at a time; frames arriving
     * while a decode runs are dropped, not queued.
     */
    lateinit var semaphore: Semaphore

    var qrType: QRType? = null

    /**
     * Non-null while a timeout is pending; onResume schedules one only when this is null, so a
     * resume never posts a second timeout.
     */
    var timerHandler: Handler? = null
    /**
     * Starts true; while set, the next cameraStop only clears it and keeps the camera, and onPause
     * keeps the timeout running.
     */
    var isGoSelectActivity: Boolean = true
    /**
     * True while a result dialog is on screen, which stops onResume from starting a new timeout
     * behind it.
     */
    var displayDialog: Boolean = false

    /**
     * Clears isGoSelectActivity first so that cameraStop really releases the camera before the
     * abort dialog closes the screen.
     */
    var timerCallback: Runnable = Runnable {
        isGoSelectActivity = false
        cameraStop()
        simpleDialog(title = null, message = "QR読み取りを中止します", buttonTitle = "OK") { _, _ ->
            finish()
        }
        timerHandler = null
    }

    /**
     * Registered on the SurfaceView in onResume once camera permission is granted.
     */
    val surfaceListener = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // Opens the first back-facing camera; the orientation below is computed for that same
            // back camera.
            camera = Camera.open()
            //カメラの向きを設定
            camera?.setDisplayOrientation(getCameraDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK))
            try {
                camera?.setPreviewDisplay(holder)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // SurfaceViewのタッチ判定
            cameraView.setOnTouchListener { _, event ->
                // タッチを検知したら
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // オートフォーカス機能を一度キャンセルし
                    camera?.cancelAutoFocus()
                    // カメラのフォーカスを自動調整
                    camera?.autoFocus { _: Boolean, _: Camera->}
                }

                // 「true」を返すと以降のこのタッチ処理がキャンセルされる
                return@setOnTouchListener false
            }

            // No type chosen yet, so the selection screen is opened from the UI thread instead of
            // starting to decode.
            if(qrManager == null) {
                runOnUiThread {
                    // Set before leaving so the onPause caused by the selection screen neither
                    // removes the timeout nor releases the camera.
                    isGoSelectActivity = true
                    //QRタイプ選択画面へ
                    startActivityForResult(Intent(this@QrReadActivity, QRReadSelectActivity::class.java), SELECT_REQUEST)
                }
            }else {
                // A type is already chosen, so frames are fed straight to the decoder.
                camera?.setPreviewCallback(previewCallback)
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Releases the camera, unless the isGoSelectActivity flag is still set, which only
            // gets cleared.
            cameraStop()
        }

        // Preview starts here, after the surface has its size, rather than in surfaceCreated.
        override fun surfaceChanged(holder: SurfaceHolder, p1: Int, p2: Int, p3: Int) {
            //カメラを描画
            camera?.startPreview()
        }
    }

    /**
     * Runs for each preview frame; the frame bytes are used as a luminance plane of width times
     * height bytes.
     */
    val previewCallback = Camera.PreviewCallback { bytes, camera ->

        qrManager?: return@PreviewCallback //NULLなら終了

        // A new thread per frame keeps decoding off the camera callback thread; the semaphore
        // makes surplus threads exit at once.
        thread {
            // Non-blocking, so a busy decoder means this frame is skipped.
            if (semaphore.tryAcquire()) {
                println("処理")
                try {

                    //カメラの縦横幅を取得
                    val size = camera.parameters.previewSize
                    // The crop covers the whole preview from the top-left corner, with no
                    // horizontal flip.
                    val img = PlanarYUVLuminanceSource(
                        bytes,
                        size.width,
                        size.height,
                        0,
                        0,
                        size.width,
                        size.height,
                        false
                    )
                    // HybridBinarizer turns the luminance into black and white for the reader.
                    val bit = BinaryBitmap(HybridBinarizer(img))

                    val qr = QRCodeMultiReader()

                    // Several QR codes in one frame can be decoded together; when none is found an
                    // exception is thrown and caught below.
                    val results = qr.decodeMultiple(bit)
                    for (result in results) {

                            //num = QRデータの格納場所
                            val num = qrManager!!.decordQR(result) ?: continue
                            // Ticks the icon for the slot this code filled, on the UI thread.
                            runOnUiThread {
                                progressArray[num].setImageResource(R.drawable.ic_qr_check_01)
                            }
                            // Once every required code is held, the remaining results of this
                            // frame are skipped by the break.
                            if (qrManager!!.isEndRead()) {
                                //全て読み取ったら読み取り終了
                                cameraStop()
                                timerRemove()
                                // Runs on this worker thread; its reply handling switches to the
                                // UI thread itself.
                                accessCarQRReaderAPI()
                                break
                            }
                    }
                } catch (e: Exception) {
                    //読み込めなかった
                    e.printStackTrace()
                } finally {
                    println("finally")
                    // Released in finally so a failed decode still frees the single permit.
                    semaphore.release()
                }
            } else {
                println("処理しない")
            }
        }
    }

    /**
     * Returns the clockwise degrees for setDisplayOrientation so the preview matches the screen.
     * Example: back camera with sensor orientation 90 and display rotation 0 gives (90 - 0 + 360)
     * % 360 = 90.
     */
    fun getCameraDisplayOrientation(cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)

        // Maps the display rotation constant to degrees; any unknown value counts as 0.
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        // Front camera example: orientation 270, rotation 90 gives (270 + 90) % 360 = 0, then (360
        // - 0) % 360 = 0, the extra modulo keeping the result under 360.
        return when (info.facing) {
            //インカメラ
            // 360 - image angles and image is mirror
            Camera.CameraInfo.CAMERA_FACING_FRONT -> (360 - (info.orientation + degrees) % 360) % 360
            //アウトカメラ
            else -> (info.orientation - degrees + 360) % 360
        }
    }

    /**
     * Can be called any number of times; once the handler is null later calls do nothing.
     */
    internal fun timerRemove() {
        timerHandler?.removeCallbacks(timerCallback)
        timerHandler = null
    }

    /**
     * Consumes the isGoSelectActivity flag once: the first call after it is set keeps the camera,
     * and only a later call releases it.
     */
    fun cameraStop() {
        if (isGoSelectActivity) {
            isGoSelectActivity = false
            return
        }

        // The preview callback is detached before release so no frame arrives on a released
        // camera.
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    /**
     * Runs each time the screen returns to the front, including after the selection screen and the
     * permission dialog.
     */
    override fun onResume() {
        super.onResume()
        // カメラ利用が許可されていない
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // カメラ利用許可のダイアログを出す
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            cameraView.holder.addCallback(surfaceListener)
        }

        // 30000 ms equals a 30-second limit on reading before timerCallback aborts.
        if (timerHandler == null && !displayDialog) {
            timerHandler = Handler()
            timerHandler!!.postDelayed(timerCallback, 30000)
        }
    }

    override fun onPause() {
        super.onPause()
        // When leaving for the selection screen the timeout keeps running across that screen.
        if(!isGoSelectActivity) {
            timerRemove()
        }
        cameraStop()
    }

    /**
     * カメラの許可ダイアログの動作
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 1 is the request code passed to requestPermissions in onResume.
        if (requestCode == 1) {
            // 許可を選択した
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant the screen is reloaded; any denial or empty result closes it.
                reload()
                // 許可を選択しなかった(つねに禁止やNOをタップしたときも含む)
            } else {
                finish()
            }
        }
    }

    /**
     * Handles both the type selection reply and the reply from the maker selection or end screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SELECT_REQUEST) {

            // Stays true unless a valid type arrives, so a missing intent, another result code or
            // an unknown type closes the screen.
            var shut = true
            data?.let {
                if (resultCode == 801 && it.hasExtra(qrReadSelect)) {
                    // Progress icons are shown only after a type is chosen.
                    findViewById<LinearLayout>(R.id.progressLayout).visibility = View.VISIBLE
                    shut = false

                    when (it.getSerializableExtra(qrReadSelect) as? QRType) {
                        QRType.NORMAL -> {
                            qrType = QRType.NORMAL
                            qrManager = NormalCarQR()
                            findViewById<TextView>(R.id.description).text = TEXT_CAR_NORMAL
                        }
                        QRType.NORMAL_ELECTRIC -> {
                            qrType = QRType.NORMAL_ELECTRIC
                            qrManager = NormalCarElectricQR()
                            findViewById<TextView>(R.id.description).text = TEXT_CAR_NORMAL_ELECTRIC
                            // The electric type keeps icons 0 to 4 and hides 5 to 7, for five
                            // codes.
                            for (i in 5 until progressArray.size) {
                                //プログレスバーを非表示にする
                                progressArray[i].visibility = View.GONE
                            }
                        }
                        QRType.LIGHT -> {
                            qrType = QRType.LIGHT
                            qrManager = LightCarQR()
                            findViewById<TextView>(R.id.description).text = TEXT_CAR_LIGHT
                            // The light type keeps icons 0 to 2 and hides 3 to 7, for three codes;
                            // the normal type keeps all eight visible.
                            for (i in 3..progressArray.size - 1) {
                                //プログレスバーを非表示にする
                                progressArray[i].visibility = View.GONE
                            }
                        }
                        else -> shut = true
                    }
                }
            }
            if (shut) {
                finish()
            }else{
                // Attaches decoding to the camera opened earlier; if no camera is open the safe
                // call does nothing.
                camera?.setPreviewCallback(previewCallback)
            }

        } else if(requestCode == READEND_REQUEST && resultCode == 901){

            data?.let {
                if (it.hasExtra(qrEndSelect)) {

                    when (it.getSerializableExtra(qrEndSelect) as? QrReadEndActivity.ENDButtonType) {
                        QrReadEndActivity.ENDButtonType.REFLECTION -> {
                            // The reflect button passes the car data string back to the caller
                            // only when the extra is present; otherwise the screen stays open.
                            if(it.hasExtra(qrAPIData)){
                                val carData = it.getStringExtra(qrAPIData)
                                val intent = Intent(this, MainActivity::class.java)
                                intent.putExtra(qrAPIData, carData)
                                setResult(RESULT_CODE, intent)
                                finish()
                            }
                        }
                        QrReadEndActivity.ENDButtonType.CANCEL -> {
                            finish()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sends a different screen name for the registration flow and for the other flow.
        if (AppInfomation.registCarInspectionCertificate) {
            AnalyticsManager.sendScreen(this, "CAR_QR")
        }else{
            AnalyticsManager.sendScreen(this, "SHAKEN_QRCAMERA")
        }

        // One permit, so a single decode may run at a time.
        semaphore = Semaphore(1)

        setContentView(R.layout.activity_qr_read)
        parent = findViewById(R.id.parentView)
        cameraView = findViewById(R.id.barcodeView)

        //戻るボタン
        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            finish()
        }

        // The order must match the slots returned by decordQR; indexes 5 to 7 are the ones hidden
        // per type.
        progressArray = arrayOf(
            findViewById(R.id.progress1),
            findViewById(R.id.progress2),
            findViewById(R.id.progress3),
            findViewById(R.id.progress4),
            findViewById(R.id.progress5),
            findViewById(R.id.noProgress1),
            findViewById(R.id.noProgress2),
            findViewById(R.id.noProgress3)
        )
    }

    /**
     * Sends the manager's type and joined QR data, then checks the reply on the UI thread; on
     * failure, confirming the error dialog calls this method again.
     */
    fun accessCarQRReaderAPI() {
        var checkOK = false
        setWaitView()

        APIAccess.Access(
            CarQRReaderAPIConfig(applicationContext, qrManager!!.type, qrManager!!.getQRDataString()!!)
        ) { result ->
            result.onSuccess { carInspectionData ->
                runOnUiThread{
                    // Marks the first five icons with the second check drawable when the reply
                    // arrives.
                    for (i in 0..4) {
                        progressArray[i].setImageResource(R.drawable.ic_qr_check_02)
                    }

                    // Outside registration, the only rejection is a single manufacturer entry
                    // whose name is empty.
                    if (!AppInfomation.registCarInspectionCertificate) {
                        //新規の時は車検証の読み込みがNGならダイアログを表示する
                        if (carInspectionData.manufactures.size == 1 && carInspectionData.manufactures[0].manufacturer_name == "") {
                            simpleDialog(
                                message = "お客様のお車は車検証情報を直接入力する必要があります。お手数をお掛け致しますが、入力画面から手入力をお願い致します。",
                                buttonTitle = "車両情報入力へ戻る"
                            ) { dialog, id ->
                                finish()
                            }
                        } else {
                            // Any other manufacturer list is accepted in this flow.
                            checkOK = true
                        }
                    }else {

                        // In registration the checks run in order: rental plate, then missing
                        // maker, then past expiry; the first match shows its dialog and closes the
                        // screen.
                        if (checkRentCar(carInspectionData.plate_number)) {
                            timerRemove()
                            // Blocks onResume from restarting the timeout while the dialog is
                            // visible.
                            displayDialog = true
                            simpleDialog(
                                message = "レンタカーの車検証は登録できません。",
                                buttonTitle = "車検証情報の登録・確認へ戻る"
                            ) { dialog, id ->
                                displayDialog = false
                                finish()
                            }

                        } else if (AppInfomation.registCarInspectionCertificate && checkManufacture(carInspectionData)) {
                            // The timeout is cancelled so it cannot close the screen under this
                            // dialog.
                            timerRemove()
                            displayDialog = true
                            simpleDialog(
                                message = "読み込んだ車検証からメーカー名が取得できないため登録を行えませんでした。",
                                buttonTitle = "車検証情報の登録・確認へ戻る"
                            ) { dialog, id ->
                                displayDialog = false
                                finish()
                            }

                        } else if (AppInfomation.registCarInspectionCertificate && checkExpiry(carInspectionData)) {
                            // Same timeout handling as the other rejection dialogs.
                            timerRemove()
                            displayDialog = true
                            simpleDialog(
                                message = "車検満了日が過去の車検証は登録できません。",
                                buttonTitle = "車検証情報の登録・確認へ戻る"
                            ) { dialog, id ->
                                displayDialog = false
                                finish()
                            }

                        } else {
                            // Passed all three registration checks.
                            checkOK = true
                        }

                    }

                    // More than one manufacturer sends the user to maker selection, otherwise
                    // straight to the end screen.
                    if (checkOK) {
                        //次の画面へ遷移(メーカー選択が必要な場合は選択画面に飛ぶ)
                        val secondScreen = if (carInspectionData.manufactures.size > 1) MakerSelectActivity::class.java else QrReadEndActivity::class.java
                        // Rejects a reply whose electronic flag does not match the chosen
                        // certificate type.
                        val checkTarget = checkTargetQR(carInspectionData)
                        if (!checkTarget.first) {
                            // 通常車検証か電子車検証か判定
                            showErrorDialog(checkTarget.second)
                        } else {
                            // 次の画面へ遷移
                            val intent = Intent(this@QrReadActivity, secondScreen)
                            // The whole reply travels as a Serializable extra to the next screen.
                            intent.putExtra(qrDataName, carInspectionData as Serializable)
                            startActivityForResult(intent, READEND_REQUEST)
                            // The wait view is removed only on this path; the dialog paths close
                            // the screen instead.
                            removeWaitView()
                        }
                    }

                    // Runs after every success branch, so collected QR data is dropped whether the
                    // reply was accepted or rejected.
                    qrManager!!.clear()
                }
            }
            result.onFailure {
                defaultAPIError(it) { _, _ ->
                    accessCarQRReaderAPI()
                }
            }
        }
    }

    /**
     * Returns true when a digit directly follows the last "わ" or "れ" in the plate string.
     */
    private fun checkRentCar(plateNumber: String): Boolean {
        return (checkIncludedChar(plateNumber, "わ") || checkIncludedChar(plateNumber, "れ"))
    }

    /**
     * Looks at just the one character after the last occurrence. Example: "品川500わ1234" has "わ" at
     * index 5, so substring(6, 7) is "1", a digit, and the result is true.
     */
    private fun checkIncludedChar(checkString: String, checkChar: String): Boolean {
        if (checkString.contains(checkChar)) {
            //最後の"わ"または"れ"の直後の1文字を取り出す
            val myChar4 = (checkString.lastIndexOf(checkChar) + 1).run {
                val myStart = this
                val myEnd = this + 1
                checkString.substring(myStart, myEnd)
            }
            // Only the digit half of the split decides the result.
            val (plateNumberNum, plateNumberChar) = myChar4.toCharArray().partition { it.isDigit() }
            return plateNumberNum.isNotEmpty()
        } else {
            return false
        }
    }


    /**
     * Checks only the first manufacturer; an id of 0 or an empty name means the maker is missing,
     * and true means reject.
     */
    private fun checkManufacture(carInspectionData: CarQRReaderAPIResponse): Boolean {
        //メーカーIDが取得できないとき、メーカー名が取得できないときはエラー
        return ((carInspectionData.manufactures[0].manufacturer_id == 0) || (carInspectionData.manufactures[0].manufacturer_name == ""))
    }

    /**
     * Returns true when expiry_on sorts before today, which is an earlier date when both are
     * zero-padded yyyy-MM-dd strings; an expiry equal to today passes.
     */
    private fun checkExpiry(carInspectionData: CarQRReaderAPIResponse): Boolean {
        val inspectionExpiryDate = carInspectionData.expiry_on
        val todayTime = Date(System.currentTimeMillis())
        // Formats today in the device's default time zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val todayPlatsYMD = formatter.format(todayTime)
        //文字列辞書順⇒数値辞書順の比較になる
        return (inspectionExpiryDate < todayPlatsYMD)
    }

    /**
     * The normal type rejects an electronic certificate and the electronic type rejects a
     * non-electronic one; the light type always passes.
     */
    private fun checkTargetQR(carInspectionData: CarQRReaderAPIResponse): Pair<Boolean, String> {

        return if (qrType == QRType.NORMAL && carInspectionData.isElectricCarInspection()) {
            //電子車検証
            return Pair(false, READ_QR_ERROR_HAVE_TO_READ_NORMAL)
        } else if(qrType == QRType.NORMAL_ELECTRIC && !carInspectionData.isElectricCarInspection()){
            //普通車検証
            return Pair(false, READ_QR_ERROR_HAVE_TO_READ_ELECTRIC)
        } else {
            // The empty message is unused when the check passes.
            return Pair(true, "")
        }
    }

    /**
     * Marks a dialog as shown so onResume does not start a timeout; its button closes the screen.
     */
    private fun showErrorDialog(message: String) {
        displayDialog = true
        // 車検証の選択へ戻る
        simpleDialog(
            message = message,
            buttonTitle = BUTTON_TITLE
        ) { dialog, id ->
            displayDialog = false
            finish()
        }
    }
}
