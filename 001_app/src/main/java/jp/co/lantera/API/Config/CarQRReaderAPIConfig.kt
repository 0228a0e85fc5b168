/*
 * Builds the POST request that sends scanned vehicle QR data with the session tsid, the one-time
 * token and the model code, and parses the JSON reply into a CarQRReaderAPIResponse. Parsing reads
 * the body object, sends an analytics event when the server reports an error, collects the
 * manufacturer list and then fills every response field. Missing required keys surface as
 * JSONException.
 */
package jp.co.lantera.API.Config

import android.content.Context
import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.CarQRReaderAPIResponse
import jp.co.lantera.QR.QRType
import jp.co.lantera.common.AnalyticsManager
import jp.co.lantera.common.AppInfomation
import jp.quavalor.popinfo.sdk.Popinfo
import org.json.JSONException
import org.json.JSONObject
import unnamed.ENVIRONMENT

// Car QR Reader APIアクセス設定 Class
class CarQRReaderAPIConfig(context: Context, model_code: QRType, val qr_data: String): APIConfig<CarQRReaderAPIResponse>
{
    /**
     * Kept so that parsing can look up the Popinfo ID for the analytics event.
     */
    val context = context

    // API url 文字列
    override val url = ENVIRONMENT.getQRDomein() + "/api/v1/car_qr_reader"

    // HTTPメソッド
    override var method = APIConfig.HTTPMethod.POST

    // POSTパラメータ
    override var postParameter: HashMap<String, Any>? = hashMapOf<String, Any>(
        "tsid" to AppInfomation.tsid.orEmpty(),
        "otoken" to AppInfomation.oneTimeToken.orEmpty(),
        "model_code" to model_code.rawValue,
        "qr_data" to qr_data
    )

    // GETパラメータ
    override var getParameter: String? = null

    // レスポンス JSONデータ
    @Throws(APIAccessException::class, JSONException::class)
    override fun perse(jsonString: String): CarQRReaderAPIResponse
    {
        var response: CarQRReaderAPIResponse? = null
        // getJSONObject throws JSONException when the reply has no body object, so the let block
        // below always runs once this line succeeds.
        val json = JSONObject(jsonString).getJSONObject("body")
        json?.let{
            val manufacturers = mutableListOf<CarQRReaderAPIResponse.Manufacture>()
            // The analytics event fires only when both error keys exist. It also needs qr_data and
            // both number keys in the body, or getString throws.
            if (it.has("error_code") && it.has("error_message")) {
                val map = mapOf(
                    "CAR_QR_READER" to "QR",
                    "popinfoId" to Popinfo.getPopinfoId(context),
                    "tsId" to AppInfomation.tsid,
                    "errorCode" to it.getInt("error_code"),
                    "errorMessage" to it.getString("error_message"),
                    "qrData" to it.getString("qr_data"),
                    "typeDesignationNumber" to it.getString("type_designation_number"),
                    "classificationDivisionNumber" to it.getString("classification_division_number"))
                AnalyticsManager.sendEvent("ShakenShouQRReader", map)
            }

            // A reply without a manufacturers array throws JSONException here.
            val jstump = it.getJSONArray("manufacturers")
            // Iterates over indexes 0 to length-1. An empty array gives the range 0..-1, so no
            // entries are added.
            for (i in 0..jstump.length()-1){
                val stump = jstump.getJSONObject(i)
                val manufacture = CarQRReaderAPIResponse.Manufacture(
                    stump.getInt("manufacturer_id"),
                    stump.getString("manufacturer_name")
                )
                manufacturers.add(manufacture)
            }

            // Every key except digitization_flag is required, including error_code and
            // error_message, so a reply that lacks them fails with JSONException. A missing
            // digitization_flag becomes "0", and a present value of 1 becomes "1". livingData
            // keeps the full raw reply string.
            response = CarQRReaderAPIResponse(
                livingData = jsonString,
                plate_number = it.getString("plate_number"),
                chassis_number = it.getString("chassis_number"),
                motor_model = it.getString("motor_model"),
                type_designation_number = it.getString("type_designation_number"),
                classification_division_number = it.getString("classification_division_number"),
                model_code = it.getInt("model_code"),
                model_name = it.getString("model_name"),
                weight = it.getInt("weight"),
                first_registration_on = it.getString("first_registration_on"),
                expiry_on = it.getString("expiry_on"),
                qr_data = it.getString("qr_data"),
                digitization_flag = if (it.has("digitization_flag")) it.getInt("digitization_flag").toString() else "0",
                errorCode = it.getInt("error_code"),
                errorMessage = it.getString("error_message"),
                manufactures = manufacturers.toTypedArray()
            )
        }
        response?.let{
            return it
        }
        // Reached only when no response was built from the body.
        throw APIAccessException("CarQRReaderAPIConfig:PerserException")
    }
}
