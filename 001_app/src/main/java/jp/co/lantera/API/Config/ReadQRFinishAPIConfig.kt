/*
 * Polls the result of a QR payment by POSTing the payment token and reads body.status into a
 * ReadQRFinishAPIResponse. Error 0, 200 or no error key count as success; any other code is stored
 * in AppInfomation with this class as the retry target, and perse then throws APIAccessException.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.ReadQRFinishAPIResponse
import jp.co.lantera.common.AppInfomation
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * ReadQRFinish API 用クラス
 */
class ReadQRFinishAPIConfig(authId: String, settlement: String): APIConfig<ReadQRFinishAPIResponse> {
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/fuel_coupon/qr_payment/resultPolling"
    override var method: APIConfig.HTTPMethod = APIConfig.HTTPMethod.POST
    override var getParameter: String? = null
    /**
     * Only the settlement value is sent, under the key paymentToken; authId stays on the object.
     */
    override var postParameter: HashMap<String, Any>? = hashMapOf(
        "paymentToken" to settlement
    )

    val authId = authId
    val settlement = settlement

    override fun perse(jsonString: String): ReadQRFinishAPIResponse {

        var obj: ReadQRFinishAPIResponse? = null
        val json = JSONObject(jsonString)

        // エラーがある時
        if (json.has("error") && json.getInt("error") !=0 && json.getInt("error") != 200) {
            AppInfomation.checkRetryAPI("ReadQRFinishAPIConfig")
            AppInfomation.retryAPI = "ReadQRFinishAPIConfig"
            AppInfomation.error = json.getInt("error")
            // getString throws JSONException if an error reply has no message.
            AppInfomation.errorMessage = json.getString("message")

            obj = null
        } else { // エラーがない時
            val body = json.getJSONObject("body")
            if (body != null) {
                // status must parse as an integer: a quoted value such as "1" makes this cast
                // throw ClassCastException.
                val status = body.get("status") as Int
                obj = ReadQRFinishAPIResponse(status)
            }
        }


        return obj ?: throw APIAccessException("ReadQRFinishAPI:PerserException")
    }
}
