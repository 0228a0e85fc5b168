/*
 * Configures the POST that polls for the result of a QR fuel-coupon payment, passing settlement as
 * the paymentToken header. It returns the body's status as a ReadQrFinishResponse. A failure code
 * is first recorded in AppPreferences and then raised as an ApiException.
 */
package app.api

import app.api.model.ApiResponse
import app.api.model.ReadQrFinishResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONObject

class ReadQrFinishApiConfig(private val authId: String, settlement: String) : ApiConfig {

    override val url: String
    override val headers: HashMap<String, String>?
    override val method: HttpMethod

    init {
        method = HttpMethod.POST

        headers = hashMapOf(
            "paymentToken" to settlement
        )

        url = "https://api.service.example/api/v1/fuel_coupon/qr_payment/resultPolling"
    }

    override fun parseResponse(jsonString: String): ApiResponse? {
        val res = JSONObject(jsonString)
        var response: ReadQrFinishResponse? = null
        if (!res.has("error") || res.getInt("error") == 0 || res.getInt("error") == 200) {
            val bodyJsonObject = res.getJSONObject("body")
            // get throws a JSONException if status is missing. The cast throws a
            // ClassCastException when the value is not an Int, for example 1.5 or "1".
            val status = bodyJsonObject["status"] as Int
            response = ReadQrFinishResponse(status)
        } else {
            AppPreferences.checkRetryApi("ReadQRFinishAPIConfig")
            AppPreferences.setRetryApi("ReadQRFinishAPIConfig")
            AppPreferences.setError(res.getInt("error"))
            AppPreferences.setErrorMessage(res.getString("message"))

        }

        // response is null only after the error branch has run.
        if (response == null) {
            throw ApiException("ReadQRFinishAPI:PerserException")
        }

        return response
    }
}
