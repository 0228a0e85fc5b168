/*
 * Receives activity results for QrReadActivity: mode 0 handles the read-type selection screen, and
 * any other mode handles the read-end screen. After a selection, it stores the read type, installs
 * the qrData holder for that type, sets the guide text and hides unused progress indicators. It
 * then attaches the preview callback so decoding can start. After the end screen, a REFLECTION
 * choice passes the qrAPIData string to MainActivity as result 101, and CANCEL closes the reader.
 * In mode 0, a missing or unexpected result finishes the activity; in the other mode it leaves the
 * activity open.
 */
package app.qr

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.core.DataHolder
import app.image.getSerializableExtraCompat
import jp.co.lantera.MainActivity
import jp.co.lantera.QR.LightCarQR
import jp.co.lantera.QR.NormalCarElectricQR
import jp.co.lantera.QR.QrReadEndActivity.ENDButtonType as ElectricEntryPoint
import jp.co.lantera.ui.view.qr.QrReadActivity

class QrReadResultCallback(private val activity: QrReadActivity, private val mode: Int) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            0 -> {
                val activityResult = result as ActivityResult
                // Only result code 801 from the selection screen counts as a choice; any other
                // code, including a cancelled result, closes the reader.
                if (activityResult.resultCode == 801) {
                    val data = activityResult.data
                    if (data != null && data.hasExtra("qrReadSelect")) {
                        (activity.binding.readingLayout as LinearLayout).visibility = View.VISIBLE
                        val readMode = data.getSerializableExtraCompat("qrReadSelect", ReadMode::class.java)
                        when (readMode) {
                            ReadMode.NORMAL -> {
                                activity.readType = ReadMode.NORMAL
                                // NORMAL uses a DataHolder built with 10 and, unlike the other
                                // modes, keeps every progress indicator visible.
                                activity.qrData = DataHolder(10)
                                (activity.binding.guideText as TextView).text = "QRコード8つのうち、左から2番目以降の\n5つを読み込んでください。"
                            }
                            ReadMode.NORMAL_ELECTRIC -> {
                                activity.readType = ReadMode.NORMAL_ELECTRIC
                                activity.qrData = QrInclusionHolder(ReadMode.NORMAL_ELECTRIC, NormalCarElectricQR())
                                (activity.binding.guideText as TextView).text = "QRコード5つを読み込んでください。\n　"
                                // Only the first five indicators stay visible; for example, if
                                // progressArray holds eight views, indexes 5 to 7 become GONE.
                                for (i in 5 until activity.progressArray.size) {
                                    activity.progressArray[i].visibility = View.GONE
                                }
                            }
                            ReadMode.LIGHT -> {
                                activity.readType = ReadMode.LIGHT
                                activity.qrData = QrInclusionHolder(ReadMode.LIGHT, LightCarQR())
                                (activity.binding.guideText as TextView).text = "3つのQRコードを全て読み込んでください。\n(QRコードが6つの方は右端の3つを読み込んでください)"
                                for (i in 3 until activity.progressArray.size) {
                                    activity.progressArray[i].visibility = View.GONE
                                }
                            }
                            ReadMode.LIGHT_ELECTRIC -> {
                                activity.readType = ReadMode.LIGHT_ELECTRIC
                                activity.qrData = LightElectricQrHolder()
                                (activity.binding.guideText as TextView).text = "QRコード2つを読み込んでください。\n　"
                                for (i in 2 until activity.progressArray.size) {
                                    activity.progressArray[i].visibility = View.GONE
                                }
                            }
                            else -> {
                                // Any other read mode, including null, closes the reader and
                                // returns before the camera is touched.
                                activity.finish()
                                return
                            }
                        }
                        // Frame delivery starts here now that qrData is set. If no camera is open
                        // yet, surfaceCreated attaches the callback later because qrData is then
                        // non-null.
                        val cam = activity.camera
                        if (cam != null) {
                            cam.setPreviewCallback(activity.focusCallback)
                        }
                    } else {
                        activity.finish()
                    }
                } else {
                    activity.finish()
                }
            }
            else -> {
                val activityResult2 = result as ActivityResult
                // The read-end screen reports through result code 901, with its choice in
                // qrEndSelect.
                if (activityResult2.resultCode == 901) {
                    val data = activityResult2.data
                    if (data != null && data.hasExtra("qrEndSelect")) {
                        val extra = data.getSerializableExtraCompat("qrEndSelect", ElectricEntryPoint::class.java)
                        when (extra) {
                            ElectricEntryPoint.REFLECTION -> {
                                // REFLECTION without qrAPIData leaves the reader open.
                                if (data.hasExtra("qrAPIData")) {
                                    val apiData = data.getStringExtra("qrAPIData")
                                    val resultIntent = Intent(activity, MainActivity::class.java)
                                    resultIntent.putExtra("qrAPIData", apiData)
                                    // MainActivity receives the API data as result code 101 in a
                                    // new intent.
                                    activity.setResult(101, resultIntent)
                                    activity.finish()
                                }
                            }
                            ElectricEntryPoint.CANCEL -> {
                                activity.finish()
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}
