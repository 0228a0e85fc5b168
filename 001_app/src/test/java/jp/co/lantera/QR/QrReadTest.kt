package jp.co.lantera.QR

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.zxing.common.BitArray
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Mode
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import jp.co.lantera.API.Response.CarQRReaderAPIResponse
import jp.co.lantera.AppHost
import jp.co.lantera.Backend
import jp.co.lantera.AppTestRunner
import jp.co.lantera.MainActivity
import jp.co.lantera.R
import jp.co.lantera.StubServer
import jp.co.lantera.WebViewFragment
import jp.co.lantera.common.TSIDPreferenceKey
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.qrDataName
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import java.nio.charset.Charset

/**
 * 車検証のQR読み取り: ページのブリッジ setQRData → カメラの許可 → 読み取る車検証の種類 → カメラのプレビュー
 * (テストが ZXing で車検証らしい文字から作った QR を NV21 のフレームにして、ホストのカメラ ShadowCamera から渡す)
 * → car_qr_reader (代役サーバー) → メーカー選択・読み取り結果 → ページの JS 関数。
 */
@RunWith(AppTestRunner::class)
class QrReadTest {
    companion object {
        val SJIS: Charset = Charset.forName("Shift_JIS")
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        AppHost.reset()
        // 背面カメラが1つある端末
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
    }

    // ---- 車検証らしい文字 (普通車: 3つ連結と2つ連結、軽: 3つ) ----

    /**
     * 普通車: 連結3つ (版、登録番号、車台番号、原動機型式…) と連結2つ (型式指定・類別区分番号、満了日、初度登録年月…燃料コード)。
     * 版 3 は電子車検証 (代役サーバーの data/car.json の electronic_versions)。
     */
    private fun normal(plate: String = "名古屋300あ1234", chassis: String = "ZVW30-1234567", expiry: String = "271231", version: String = "2") =
        listOf(listOf("$version/$plate/", "$chassis/2ZR", "/DAA-ZVW30/01"), listOf("2/$chassis/174110012/", "$expiry/2212/1"))

    /** 軽自動車: 誤り訂正 Q の1つ目と M の2つ。 */
    private val light = listOf(
        "K02/名古屋580え1234/JF1-1234567/S07A" to ErrorCorrectionLevel.Q,
        "K/22/212030012/290331/2303" to ErrorCorrectionLevel.M,
        "K/31/880/2/4" to ErrorCorrectionLevel.M)

    // ---- 代役サーバーとアプリの始まり ----

    /** 初回起動を終えた利用者でランチャーから起動し、メイン画面まで進める。 */
    private fun launch() {
        StubServer.start()
        val user = Backend.call("PUT", "/api/v1/start_app", JSONObject().put("tsid", "").put("os", 1)).getJSONObject("body")
        Backend.call("PUT", "/api/v1/myss/change/sscd", JSONObject().put("tsid", user.getString("tsid")).put("otoken", user.getString("otoken"))
            .put("procdiv", 0).put("mysskbn", 0).put("sscd", "100001"))
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(firstRunKey, true).putString(TSIDPreferenceKey, user.getString("tsid")).commit()
        AppHost.launch()
        step { AppHost.current is MainActivity && (AppHost.current as MainActivity).viewPager.getHomeFragment()?.view != null }
        main = AppHost.current as MainActivity
    }

    private fun webViewFragments(fragments: List<Fragment>): List<WebViewFragment> =
        fragments.filterIsInstance<WebViewFragment>() + fragments.flatMap { webViewFragments(it.childFragmentManager.fragments) }

    /** タブに載ったページ (最後に足されたもの)。 */
    private fun pageOf(tab: Int) = webViewFragments(listOf(main.viewPager.currentFragment(tab)!!)).lastOrNull()

    /** ページの JS ブリッジ (ページが window.Android として呼ぶもの)。 */
    private fun bridge(page: WebViewFragment) = shadowOf(page.webView).getJavascriptInterface("Android") as WebViewFragment

    /** カーケアタブのページ (新規: 車検証から車両情報を入力する)。 */
    private fun carCarePage(): WebViewFragment {
        main.tabLayout.getTabAt(MainActivity.CARCARE_INDEX)!!.select()
        step { pageOf(MainActivity.CARCARE_INDEX)?.view != null }
        return pageOf(MainActivity.CARCARE_INDEX)!!
    }

    /** マイページから車検証のディープリンクで開く「車検証情報の登録・確認」のページ。 */
    private fun certificatePage(): WebViewFragment {
        main.tabLayout.getTabAt(MainActivity.MYPAGE_INDEX)!!.select()
        step { pageOf(MainActivity.MYPAGE_INDEX)?.view != null }
        val myPage = pageOf(MainActivity.MYPAGE_INDEX)!!
        shadowOf(myPage.webView).webViewClient.shouldOverrideUrlLoading(myPage.webView, "carlifesquare://carinspectioncertificate")
        fun page() = webViewFragments(listOf(main.viewPager.currentFragment(MainActivity.MYPAGE_INDEX)!!))
            .firstOrNull { it.firstUrl!!.contains("/optionCarQr?") }
        step { page()?.view != null }
        return page()!!
    }

    // ---- ホスト: 結果を返す起動、カメラの許可、画面の表面 ----

    /** 結果を待つ起動 (呼び出し元、インテント、起動された画面)。 */
    private class Pending(val caller: Activity, val request: Intent) {
        var started: Activity? = null
    }
    private val pending = mutableListOf<Pending>()
    private var front: Activity? = null

    /**
     * AppHost.runUntil に、Android がすることを1つ足す: 結果を待って起動された画面が閉じたら、結果を呼び出し元へ返す。
     */
    private fun step(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        AppHost.runUntil(timeoutMillis) {
            // 前面の画面が結果を待って起動したもの (requestCode < 0 はふつうの起動)
            while (true) {
                val request = shadowOf(front ?: break).nextStartedActivityForResult ?: break
                if (request.requestCode >= 0) pending += Pending(front!!, request.intent)
            }
            val current = AppHost.current
            pending.firstOrNull { it.started == null && current != null && current !== it.caller && current.intent.filterEquals(it.request) }
                ?.started = current
            pending.filter { it.started?.isFinishing == true }.forEach {
                pending -= it
                shadowOf(it.caller).receiveResult(it.request, shadowOf(it.started).resultCode, shadowOf(it.started).resultIntent)
            }
            front = current
            condition()
        }
    }

    private val reader get() = AppHost.current as? QrReadActivity

    /** ページが setQRData を呼び、カメラを許可し、画面の表面ができ、車検証の種類を選ぶまで。 */
    private fun startReading(page: WebViewFragment, button: Int): QrReadActivity {
        bridge(page).setQRData("setQRCode")
        if (app.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 利用者がカメラを許可する
            val permission = shadowOf(main).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CAMERA), permission.requestedPermissions.toList())
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            main.onRequestPermissionsResult(permission.requestCode, permission.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        step { reader != null }
        val activity = reader!!
        // 表面ができる (Android が SurfaceHolder の callback を呼ぶ)
        val holder = shadowOf(activity.findViewById<SurfaceView>(R.id.barcodeView)).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 1080, 1920) }
        step { AppHost.current is QRReadSelectActivity }
        AppHost.current!!.findViewById<View>(button).performClick()
        step { AppHost.current === activity }
        return activity
    }

    // ---- カメラのフレーム ----

    /** カメラのプレビューに QR を並べて映す (NV21: 輝度の面と、灰色の色差の面)。 */
    private fun show(activity: QrReadActivity, vararg codes: ByteMatrix) {
        // 前のフレームを読み終えてから (読み取り中に届いたフレームは捨てられる)
        step { activity.semaphore.availablePermits() == 1 }
        val camera = activity.camera!!
        val size = camera.parameters.previewSize
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        val scale = 3
        var left = 4 * scale
        for (code in codes) {
            for (y in 0 until code.height) for (x in 0 until code.width) {
                if (code[x, y].toInt() != 1) continue
                for (dy in 0 until scale) for (dx in 0 until scale) {
                    frame[(4 * scale + y * scale + dy) * size.width + left + x * scale + dx] = 0
                }
            }
            left += (code.width + 4) * scale
        }
        shadowOf(camera).invokePreviewCallback(frame)
    }

    /** 普通車の車検証を、連結の組ごとにカメラに映して読ませる。 */
    private fun read(activity: QrReadActivity, certificate: List<List<String>>) {
        var parts = 0
        for (set in certificate) {
            show(activity, *structuredAppend(set))
            parts += set.size
            // 全部そろうと、サーバーに問い合わせる間の待ち表示が出る
            step { activity.isShowWaitView() || AppHost.current !== activity || dots(activity).count { it == '●' } >= parts }
        }
    }

    /** 連結 (structured append) の QR の組。ZXing の符号化は連結の見出しを書かないので、見出しを足して符号化の段を呼ぶ。 */
    private fun structuredAppend(parts: List<String>): Array<ByteMatrix> {
        val parity = parts.joinToString("").toByteArray(SJIS).fold(0) { p, b -> p xor (b.toInt() and 0xff) }
        return parts.mapIndexed { index, text -> qr(text, ErrorCorrectionLevel.M) { bits ->
            bits.appendBits(3, 4)
            bits.appendBits(index, 4)
            bits.appendBits(parts.size - 1, 4)
            bits.appendBits(parity, 8)
        } }.toTypedArray()
    }

    /** Shift_JIS のバイトモードの QR (ZXing の Encoder の各段)。 */
    private fun qr(text: String, level: ErrorCorrectionLevel, header: (BitArray) -> Unit = {}): ByteMatrix {
        val bytes = text.toByteArray(SJIS)
        val head = BitArray().also(header)
        val version = (1..40).map { Version.getVersionForNumber(it) }.first {
            val capacity = it.totalCodewords - it.getECBlocksForLevel(level).totalECCodewords
            head.size + 4 + Mode.BYTE.getCharacterCountBits(it) + bytes.size * 8 <= capacity * 8
        }
        val bits = BitArray()
        bits.appendBitArray(head)
        bits.appendBits(Mode.BYTE.bits, 4)
        bits.appendBits(bytes.size, Mode.BYTE.getCharacterCountBits(version))
        bytes.forEach { bits.appendBits(it.toInt() and 0xff, 8) }
        val blocks = version.getECBlocksForLevel(level)
        val dataBytes = version.totalCodewords - blocks.totalECCodewords
        encoder("terminateBits", Int::class.java, BitArray::class.java).invoke(null, dataBytes, bits)
        val final = encoder("interleaveWithECBytes", BitArray::class.java, Int::class.java, Int::class.java, Int::class.java)
            .invoke(null, bits, version.totalCodewords, dataBytes, blocks.numBlocks) as BitArray
        val matrix = ByteMatrix(version.dimensionForVersion, version.dimensionForVersion)
        val mask = encoder("chooseMaskPattern", BitArray::class.java, ErrorCorrectionLevel::class.java, Version::class.java, ByteMatrix::class.java)
            .invoke(null, final, level, version, matrix) as Int
        Class.forName("com.google.zxing.qrcode.encoder.MatrixUtil").getDeclaredMethod("buildMatrix", BitArray::class.java,
            ErrorCorrectionLevel::class.java, Version::class.java, Int::class.java, ByteMatrix::class.java)
            .apply { isAccessible = true }.invoke(null, final, level, version, mask, matrix)
        return matrix
    }

    private fun encoder(name: String, vararg types: Class<*>) =
        Encoder::class.java.getDeclaredMethod(name, *types).apply { isAccessible = true }

    // ---- 画面 ----

    private fun dots(activity: QrReadActivity) = listOf(R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4, R.id.progress5,
        R.id.noProgress1, R.id.noProgress2, R.id.noProgress3).map { activity.findViewById<ImageView>(it) }
        .filter { it.visibility == View.VISIBLE }
        .map { if (shadowOf(it.drawable).createdFromResId == R.drawable.ic_qr_check_01) "●" else "○" }.joinToString("")

    /** 表示中の、この文のダイアログ (前のメイン画面には SDK の案内も出る)。 */
    private fun dialog(message: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && shadowOf(it).message.toString() == message }

    /** ページの JS 関数に渡されたもの。 */
    private fun sent(page: WebViewFragment) = shadowOf(page.webView).lastEvaluatedJavascript
        ?.let { Regex("^setQRCode\\('(.*)'\\)$").find(it)?.groupValues?.get(1) }

    private fun readData() = AppHost.current!!.intent.getSerializableExtra(qrDataName) as CarQRReaderAPIResponse

    // ---- 1. 読み取り ----

    @Test
    fun normalCertificateIsReadPartByPartFromThePreview() {
        launch()
        val activity = startReading(carCarePage(), R.id.normalButton)
        assertEquals(QrReadActivity.TEXT_CAR_NORMAL, activity.findViewById<TextView>(R.id.description).text)
        assertEquals("○○○○○○○○", dots(activity))

        val (first, second) = normal()
        show(activity, *structuredAppend(first))
        step { dots(activity) == "●●●○○○○○" }
        // 別の書類の2つ連結 (先頭が "2/" でなく、燃料コードで終わらない) は数えない
        show(activity, *structuredAppend(listOf("9/ZVW30-1234567/174110012/", "271231/2212/9")))
        AppHost.runFor(1000)
        assertEquals("●●●○○○○○", dots(activity))
        show(activity, structuredAppend(second)[0])
        step { dots(activity) == "●●●●○○○○" }
        show(activity, structuredAppend(second)[1])
        step { AppHost.current is QrReadEndActivity }

        assertEquals("2/名古屋300あ1234/ZVW30-1234567/2ZR/DAA-ZVW30/01/2/ZVW30-1234567/174110012/271231/2212/1", readData().qr_data)
        assertTrue(AppHost.texts().containsAll(listOf("令和4年12月", "プリウス", "トヨタ", "1,360kg")))
    }

    @Test
    fun readingStopsAfterThirtySeconds() {
        launch()
        val page = carCarePage()
        val activity = startReading(page, R.id.lightButton)
        assertEquals(QrReadActivity.TEXT_CAR_LIGHT, activity.findViewById<TextView>(R.id.description).text)
        val camera = activity.camera!!
        // 軽は3つ: 2つ目の誤り訂正の違う QR は数えない
        show(activity, qr(light[0].first, light[0].second), qr(light[1].first, ErrorCorrectionLevel.Q))
        step { dots(activity) == "●○○" }
        AppHost.runFor(1000)
        assertEquals("●○○", dots(activity))

        step(60_000) { dialog("QR読み取りを中止します") != null }
        assertTrue(shadowOf(camera).isReleased)
        dialog("QR読み取りを中止します")!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        step { AppHost.current === main }
        assertNull(sent(page))
    }

    // ---- 2. 確認 ----

    @Test
    fun registrationRefusesRentalMakerlessAndExpiredCertificates() {
        launch()
        val page = certificatePage()
        for ((certificate, message) in listOf(
                normal(plate = "名古屋300わ1234") to "レンタカーの車検証は登録できません。",
                normal(chassis = "WBA8E36070K123456") to "読み込んだ車検証からメーカー名が取得できないため登録を行えませんでした。",
                normal(expiry = "200131") to "車検満了日が過去の車検証は登録できません。")) {
            val activity = startReading(page, R.id.normalButton)
            read(activity, certificate)
            step { dialog(message) != null }
            val back = dialog(message)!!.getButton(AlertDialog.BUTTON_POSITIVE)
            assertEquals("車検証情報の登録・確認へ戻る", back.text)
            back.performClick()
            step { activity.isDestroyed }
        }
        assertNull(sent(page))

        // 地名の「わ」 (後ろが数字でない) はレンタカーではない
        read(startReading(page, R.id.normalButton), normal(plate = "いわき300あ1234"))
        step { AppHost.current is QrReadEndActivity }
        assertTrue(AppHost.texts().containsAll(listOf("車検証情報の登録・確認", "車検証情報を登録する")))
    }

    @Test
    fun certificateMustBeReadInItsModeAndUnreadableCarsAreEnteredByHand() {
        launch()
        val page = carCarePage()
        fun refused(mode: Int, certificate: List<List<String>>, message: String, button: String) {
            val activity = startReading(page, mode)
            read(activity, certificate)
            step { dialog(message) != null }
            dialog(message)!!.getButton(AlertDialog.BUTTON_POSITIVE).also { assertEquals(button, it.text) }.performClick()
            step { activity.isDestroyed }
        }
        // 電子車検証 (版 3) を普通車で、紙の車検証を電子車検証で
        refused(R.id.normalButton, normal(version = "3"), QrReadActivity.READ_QR_ERROR_HAVE_TO_READ_NORMAL, "閉じる")
        refused(R.id.normalElectricButton, normal(), QrReadActivity.READ_QR_ERROR_HAVE_TO_READ_ELECTRIC, "閉じる")
        // 代役サーバーが車台番号を読めない (メーカーなし): 手入力へ
        refused(R.id.normalButton, normal(chassis = "WBA8E36070K123456"),
            "お客様のお車は車検証情報を直接入力する必要があります。お手数をお掛け致しますが、入力画面から手入力をお願い致します。", "車両情報入力へ戻る")
        assertNull(sent(page))

        // 電子車検証を電子車検証で: 5つの点、結果の画面に追加の案内
        val activity = startReading(page, R.id.normalElectricButton)
        assertEquals(QrReadActivity.TEXT_CAR_NORMAL_ELECTRIC, activity.findViewById<TextView>(R.id.description).text)
        assertEquals("○○○○○", dots(activity))
        read(activity, normal(version = "3"))
        step { AppHost.current is QrReadEndActivity }
        assertEquals("3/名古屋300あ1234/ZVW30-1234567/2ZR/DAA-ZVW30/01/2/ZVW30-1234567/174110012/271231/2212/1", readData().qr_data)
        assertEquals(View.VISIBLE, AppHost.current!!.findViewById<View>(R.id.additionalMessageText).visibility)
    }

    // ---- 3. メーカー選択と読み取り結果 ----

    /** 軽の3つを1つのフレームで読み、メーカー選択の画面まで。 */
    private fun readLightCar(page: WebViewFragment): MakerSelectActivity {
        val activity = startReading(page, R.id.lightButton)
        show(activity, *light.map { (text, level) -> qr(text, level) }.toTypedArray())
        step { AppHost.current is MakerSelectActivity }
        return AppHost.current as MakerSelectActivity
    }

    private fun chooseMaker(screen: MakerSelectActivity, row: Int) {
        val list = screen.findViewById<ListView>(R.id.makerList)
        step { list.childCount == 2 }
        list.performItemClick(list.getChildAt(row), row, row.toLong())
        screen.findViewById<View>(R.id.okButton).performClick()
        step { AppHost.current is QrReadEndActivity }
    }

    @Test
    fun chosenMakerAndExpiryAreSentToThePage() {
        launch()
        val page = carCarePage()
        val makers = readLightCar(page)
        val list = makers.findViewById<ListView>(R.id.makerList)
        step { list.childCount == 2 }
        assertEquals(listOf("ホンダ", "スズキ"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.ssNameTextView).text.toString() })
        // 選ばずに OK では進まない
        makers.findViewById<View>(R.id.okButton).performClick()
        AppHost.runFor(500)
        assertTrue(AppHost.current === makers)

        chooseMaker(makers, 1)
        val end = AppHost.current as QrReadEndActivity
        assertTrue(AppHost.texts().containsAll(listOf("カーケア", "令和5年3月", "軽乗用車", "スズキ", "880kg", "続けて情報を入力")))
        // 満了日 令和11年3月31日 を15日に
        assertEquals("2029-03-31", end.expirationDateView.expirationDate)
        assertTrue(end.expirationDateView.daySpinner.width > 0)
        end.expirationDateView.daySpinner.setSelection(15)
        AppHost.runFor(300)
        end.reflectionButton.performClick()
        step { sent(page) != null }

        assertTrue(AppHost.current === main)
        val body = JSONObject(sent(page)!!).getJSONObject("body")
        assertEquals(4, body.getInt("manufacturer_id"))
        assertEquals("スズキ", body.getString("manufacturer_name"))
        assertFalse(body.has("manufacturers"))
        assertEquals("2029-03-15", body.getString("expiry_on"))
        assertEquals("K02/名古屋580え1234/JF1-1234567/S07A/K/22/212030012/290331/2303/K/31/880/2/4/", body.getString("qr_data"))
    }

    @Test
    fun pastExpiryCannotBeSentAndCancelSendsNothing() {
        launch()
        val page = carCarePage()
        chooseMaker(readLightCar(page), 0)
        val end = AppHost.current as QrReadEndActivity
        assertTrue(AppHost.texts().contains("ホンダ"))
        // 平成11年3月31日
        end.expirationDateView.firstSpinner.setSelection(1)
        step { end.errorMessage.text == "過去の日付は選択できません。" }
        end.reflectionButton.performClick()
        AppHost.runFor(500)
        assertTrue(AppHost.current === end)

        end.cancelButton.performClick()
        step { AppHost.current === main }
        assertNull(sent(page))
    }
}
