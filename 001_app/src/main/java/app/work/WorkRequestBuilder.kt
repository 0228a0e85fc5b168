package app.work

import android.content.Context
import app.api.ApiConfig
import app.api.HttpMethod
import app.api.model.ApiResponse
import app.api.model.CarQRReaderAPIResponse
import app.api.model.Manufacture
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.qr.ReadMode
import jp.quavalor.popinfo.sdk.Popinfo
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * 二つの役を持つ：車検証の QR 読み取りの要求（car_qr_reader：読み取りの種類とつないだ QR の文字列を送り、
 * 車検証の内容を CarQRReaderAPIResponse で受ける）と、バージョン情報の画面のビュー（kind 5：first はルート、
 * second は戻るアイコン、third はタイトル、fourth はバージョン）。
 */
class WorkRequestBuilder : ApiConfig {
    val kind: Int
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null
    private var context: Context? = null

    constructor(context: Context, type: ReadMode, qrData: String) {
        kind = 0
        this.context = context
        first = type
        second = qrData
    }

    constructor(root: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        first = root
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    override val url: String
        get() = ENVIRONMENT.getQRDomein() + "/api/v1/car_qr_reader"

    override val method: HttpMethod = HttpMethod.POST

    // 動いているアプリと同じ種類の番号（普通 2、普通の電子 1、軽 3）、軽の電子は 4
    override val params: HashMap<*, *>
        get() = hashMapOf(
            "tsid" to AppPreferences.tsid.orEmpty(),
            "otoken" to AppPreferences.otoken.orEmpty(),
            "model_code" to when (first as ReadMode) {
                ReadMode.NORMAL -> 2
                ReadMode.NORMAL_ELECTRIC -> 1
                ReadMode.LIGHT -> 3
                ReadMode.LIGHT_ELECTRIC -> 4
            },
            "qr_data" to second as String,
        )

    override fun parseResponse(jsonString: String): ApiResponse {
        val body = JSONObject(jsonString).getJSONObject("body")
        // エラーのコードと文言があれば、読み取った内容とともにイベントで送る
        if (body.has("error_code") && body.has("error_message")) {
            EventTracker.sendEvent(
                "ShakenShouQRReader",
                mapOf(
                    "CAR_QR_READER" to "QR",
                    "popinfoId" to Popinfo.getPopinfoId(context),
                    "tsId" to AppPreferences.tsid,
                    "errorCode" to body.getInt("error_code"),
                    "errorMessage" to body.getString("error_message"),
                    "qrData" to body.getString("qr_data"),
                    "typeDesignationNumber" to body.getString("type_designation_number"),
                    "classificationDivisionNumber" to body.getString("classification_division_number"),
                ),
            )
        }
        val makers = body.getJSONArray("manufacturers")
        val manufactures = Array(makers.length()) {
            val maker = makers.getJSONObject(it)
            Manufacture(maker.getInt("manufacturer_id"), maker.getString("manufacturer_name"))
        }
        // 項目がなければ JSONException（digitization_flag だけは任意）
        return CarQRReaderAPIResponse(
            livingData = jsonString,
            plate_number = body.getString("plate_number"),
            chassis_number = body.getString("chassis_number"),
            motor_model = body.getString("motor_model"),
            type_designation_number = body.getString("type_designation_number"),
            classification_division_number = body.getString("classification_division_number"),
            model_code = body.getInt("model_code"),
            model_name = body.getString("model_name"),
            manufactures = manufactures,
            weight = body.getInt("weight"),
            first_registration_on = body.getString("first_registration_on"),
            expiry_on = body.getString("expiry_on"),
            qr_data = body.getString("qr_data"),
            digitization_flag = if (body.has("digitization_flag")) body.getInt("digitization_flag").toString() else "0",
            errorCode = body.getInt("error_code"),
            errorMessage = body.getString("error_message"),
        )
    }
}
