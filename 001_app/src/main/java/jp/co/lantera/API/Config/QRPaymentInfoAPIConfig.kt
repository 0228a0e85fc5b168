/*
 * Fetches QR payment details for a fuel coupon with a GET whose path carries the coupon and
 * session values, and maps body.fuel_coupon into a QRPaymentInfoAPIResponse. An "error" other than
 * 0 or 200 is stored in AppInfomation with this class as the retry target, and perse then throws
 * APIAccessException.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.QRPaymentInfoAPIResponse
import jp.co.lantera.common.AppInfomation
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * QR PAYMENT INFO API 用クラス
 */
class QRPaymentInfoAPIConfig(authId: String, bCleId: String, firstflg: Int, qrCodeKbn: String): APIConfig<QRPaymentInfoAPIResponse> {
    /**
     * Segments are joined without encoding, and a null AppInfomation value appears as the text
     * "null"; firstflg 1 gives the segment "1".
     */
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v2/fuel_coupon/qr_payment/" + bCleId + "/" + AppInfomation.popinfoID + "/" + AppInfomation.tsid + "/" + AppInfomation.oneTimeToken + "/" + firstflg.toString() + "/" + qrCodeKbn + "/"
    override var method: APIConfig.HTTPMethod = APIConfig.HTTPMethod.GET
    override var getParameter: String? = null
    override var postParameter: HashMap<String, Any>? = null
    val authId = authId

    override fun perse(jsonString: String): QRPaymentInfoAPIResponse {
        var obj: QRPaymentInfoAPIResponse? = null
        val json = JSONObject(jsonString)

        // エラーがある時
        if (json.has("error") && json.getInt("error") !=0 && json.getInt("error") != 200) {
            AppInfomation.checkRetryAPI("QRPaymentInfoAPIConfig")
            AppInfomation.retryAPI = "QRPaymentInfoAPIConfig"
            AppInfomation.error = json.getInt("error")
            // message is required here: getString throws JSONException if the error reply has
            // none.
            AppInfomation.errorMessage = json.getString("message")
            obj =  null
        } else { // エラーがない時
            // In org.json, getJSONObject throws JSONException when the key is missing or not an
            // object rather than returning null.
            val body = json.getJSONObject("body")
            if (body != null) {
                val rennoRia = body.getJSONObject("fuel_coupon")
                if (rennoRia != null) {
                    // polling is read as a double, so numbers such as 3 or 2.5 are both accepted.
                    obj = QRPaymentInfoAPIResponse(
                        type = rennoRia.getInt("type"),
                        qrCode = rennoRia.getString("qr_code"),
                        pan = rennoRia.getString("pan"),
                        creditBrand = rennoRia.getString("creditBrand"),
                        tokenUsableEndAt = rennoRia.getString("tokenUsableEndAt"),
                        paymentToken = rennoRia.getString("paymentToken"),
                        polling = rennoRia.getDouble("polling")
                    )
                }
            }
        }

        return obj ?: throw APIAccessException("QRPaymentInfoAPI:PerserException")
    }
}
