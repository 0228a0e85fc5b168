/*
 * Shows vehicle inspection data read from a QR code and sends the user's choice back to the
 * calling screen. onCreate fills the labels from the CarQRReaderAPIResponse extra. It also keeps
 * that response's raw JSON in resultData and the manufacturer position in index. Both buttons call
 * select, which rewrites that JSON around the chosen manufacturer and the edited expiry date, sets
 * it as the result with RESULT_CODE and finishes. Reflection is refused while isExistError reports
 * a problem; cancel always goes through.
 */
package jp.co.lantera.QR

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import jp.co.lantera.API.Response.CarQRReaderAPIResponse
import jp.co.lantera.R
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.makerIndex
import jp.co.lantera.common.qrAPIData
import jp.co.lantera.common.qrDataName
import jp.co.lantera.common.qrEndSelect
import jp.co.lantera.customView.NavigationHeader
import jp.co.lantera.customView.SpinnersView
import org.json.JSONObject

class QrReadEndActivity : AppCompatActivity() {

    /**
     * Sent back as the qrEndSelect extra so the caller can tell which button closed the screen.
     */
    enum class ENDButtonType {
        CANCEL, REFLECTION
    }
    companion object {
        const val RESULT_CODE = 901
        const val WEIGHT_TEXT_FORMAT = "%,dkg"
    }
    lateinit var cancelButton: Button
    lateinit var reflectionButton: Button
    lateinit var additionalMessage: TextView
    lateinit var errorMessage: TextView
    lateinit var expirationDateView: SpinnersView
    /**
     * Raw JSON text from the response's livingData, reparsed and rewritten in select.
     */
    var resultData = ""
    /**
     * Position in the manufacturers list, used both for the maker label and for the JSON sent
     * back.
     */
    var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppInfomation.registCarInspectionCertificate) {
            AnalyticsManager.sendScreen(this, "SHAKEN_QRCAMERA_TOUROKU_INFORMATION")
        } else {
            AnalyticsManager.sendScreen(this, "SHAKEN_QRCAMERA_INFORMATION")
        }
        setContentView(R.layout.activity_qr_read_end)
        additionalMessage = findViewById(R.id.additionalMessageText)
        errorMessage = findViewById(R.id.errorMessageText)
        expirationDateView = findViewById(R.id.expirationDateView)
        reflectionButton = findViewById(R.id.reflectionButton)

        reflectionButton.setOnClickListener { v ->
            if(isExistError())return@setOnClickListener
            if (AppInfomation.registCarInspectionCertificate) {
                AnalyticsManager.sendEvent("QRCameraTourokuButton", mapOf("QRCAMERA_HANEI" to "TAP"))
            } else {
                AnalyticsManager.sendEvent("QRCameraButton", mapOf("QRCAMERA_HANEI" to "TAP"))
            }
            select(ENDButtonType.REFLECTION)
        }
        cancelButton = findViewById(R.id.cancelButton)
        cancelButton.setOnClickListener { v ->
            if (AppInfomation.registCarInspectionCertificate) {
                AnalyticsManager.sendEvent("QRCameraTourokuButton", mapOf("QRCAMERA_CANCEL" to "TAP"))
            } else {
                AnalyticsManager.sendEvent("QRCameraButton", mapOf("QRCAMERA_CANCEL" to "TAP"))
            }
            select(ENDButtonType.CANCEL)
        }
        // Defaults to 0, the first manufacturer, when the extra is absent.
        index = intent.getIntExtra(makerIndex, 0)
        (intent.getSerializableExtra(qrDataName) as? CarQRReaderAPIResponse)?.let { data ->
            resultData = data.livingData
            additionalMessage.visibility = if (data.isElectricCarInspection()) View.VISIBLE else View.GONE
            // The callback writes any message from the date view into errorMessage, which
            // isExistError then checks.
            expirationDateView.show(conversionDate(data.expiry_on), {
                errorMessage.text = it
            })
            findViewById<TextView>(R.id.firstDate).text = conversionDate(data.first_registration_on)
            findViewById<TextView>(R.id.motorModelName).text = data.model_name
            findViewById<TextView>(R.id.maker).text = data.manufactures[index].manufacturer_name
            // Groups digits as the default locale does: 1500 becomes "1,500kg" under comma
            // grouping.
            findViewById<TextView>(R.id.weight).text = String.format(WEIGHT_TEXT_FORMAT, data.weight)
            if(AppInfomation.registCarInspectionCertificate){
                val header = findViewById<NavigationHeader>(R.id.header)
                header.setTitle("車検証情報の登録・確認")
                reflectionButton.text = "車検証情報を登録する"
            } else {
                val header = findViewById<NavigationHeader>(R.id.header)
                header.setTitle("カーケア")
                reflectionButton.text = "続けて情報を入力"
            }
        }
    }

    private fun select(type: ENDButtonType) {
        val intent = Intent(this, QrReadActivity::class.java)
        println("QRJSON : ${resultData}")
        // Parsing starts from resultData each time, so repeated calls never see an earlier call's
        // edits.
        var json = JSONObject(resultData)
        println("QRJSON : ${json}")
        val body = json.getJSONObject("body")
        // index must be inside the manufacturers array, or getJSONObject throws.
        val manufacturer = body.getJSONArray("manufacturers").getJSONObject(index)
        body.put("manufacturer_id", manufacturer.getInt("manufacturer_id"))
        body.put("manufacturer_name", manufacturer.getString("manufacturer_name"))
        // The chosen manufacturer's id and name are moved onto body and the array is dropped, so
        // the caller gets one flat manufacturer.
        body.remove("manufacturers")
        // If reading the date view throws, body keeps the expiry_on it came with.
        try {
            body.put("expiry_on", expirationDateView.expirationDate)
        } catch (e: Exception) {

        }
        json.put("body", body)
        println("QRJSON : ${json}")
        intent.putExtra(qrEndSelect, type)
        intent.putExtra(qrAPIData, json.toString())
        intent.putExtra(makerIndex, index)
        setResult(RESULT_CODE, intent)
        finish()
    }

    // Converts a "yyyy-MM" or "yyyy-MM-dd" date into a Japanese era (Heisei / Reiwa) string
    private fun conversionDate(date: String) : String {
        // Expects at least "yyyy-MM"; a shorter string makes substring throw.
        val year = date.substring(0..3).toInt()
        val month = date.substring(5..6).toInt()
        // Only a full 10-character "yyyy-MM-dd" yields a day.
        val  day = if (date.length == 10) {
            date.substring(8..9).toInt()
        } else {
            null
        }

        var era = "令和"
        var year2o18 = "元"
        // Heisei began in 1989, so 1989 gives "元" and 2000 gives (2001 - 1989) = 12, i.e. 平成12.
        if (year < 2019) {
            era = "平成"
            year2o18 = (year - 1989).let {
                if (it == 0) "元"
                else {
                    val y = (year+1) - 1989
                    y.toString()
                }
            }
        } else {
            year2o18 = (year - 2019).let {
                if (it == 0) {
                    // Reiwa began in May 2019: 2019-04 gives 平成31 and 2019-05 gives 令和元; 2020
                    // gives (2021 - 2019) = 2.
                    if (month < 5) {
                        era = "平成"
                        ((year+1) - 1989).toString()
                    } else "元"
                }
                else {
                    ((year+1) - 2019).toString()
                }
            }
        }
        val dateStr = "%s%s年%s月".format(era, year2o18, month)
        // A day of 3 appends "3日", e.g. "2020-05-03" becomes 令和2年5月3日; without a day nothing is
        // appended.
        val dayStr = day?.let { "%d日" }?.let { String.format(Locale.US, it, day) } ?: ""
        return dateStr + dayStr
    }

    private fun isExistError() =
        errorMessage.text != "" || expirationDateView.isEmptyDate()
}
