/*
 * Builds the request URL for one of two coupon endpoints, chosen by mode, and turns that
 * endpoint's JSON reply into a FanshipResponse. The two parse branches run the same steps and
 * differ only in the tag passed to AppPreferences and in the ApiException text. A top-level error
 * code other than 0 or 200 is reported to AppPreferences and then thrown. Any other reply must
 * carry a body, whose result and error parts are optional. method and params start as null, and
 * nothing in this class sets them.
 */
package app.api

import app.api.model.ApiResponse
import app.api.model.Coupon2
import app.api.model.ErrorData
import app.api.model.FanshipResponse
import app.api.model.Result
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONException
import org.json.JSONObject

class FanshipCouponApiConfig(val mode: Int) : ApiConfig {
    override var method: HttpMethod? = null
    override var params: HashMap<*, *>? = null
    override val url: String
        get() {
            // mode 0 selects the distribute endpoint; every other value, including negatives,
            // selects the use endpoint.
            when {
                this.mode == 0 -> {
                    return "https://api-func.app.example/api/v1/distributeFanshipCoupon"
                }
                else -> {
                    return "https://api-func.app.example/api/v1/useFanshipCoupon"
                }
            }
        }

    @Throws(ApiException::class, JSONException::class)
    override fun parseResponse(jsonString: String): ApiResponse {
        when {
            this.mode == 0 -> {
                val response2 = JSONObject(jsonString)
                // Success is codes 0 and 200, or no error key at all. Example:
                // {"error":500,"message":"m"} takes this branch, while {"error":200,"body":{...}}
                // is parsed.
                if (response2.has("error") && (response2.getInt("error") != 0 && response2.getInt("error") != 200)) {
                    // AppPreferences receives the tag, then the code and the message, before the
                    // exception is thrown, so those values are stored even though the caller gets
                    // no response.
                    AppPreferences.checkRetryApi("DistributeFanshipCouponApiConfig")
                    AppPreferences.setRetryApi("DistributeFanshipCouponApiConfig")
                    AppPreferences.setError(response2.getInt("error"))
                    // A missing message key makes getString throw JSONException here, before the
                    // ApiException below is reached.
                    val string2 = response2.getString("message")
                    AppPreferences.setErrorMessage(string2)
                    throw ApiException("DistributeFanshipCouponApiConfig:PerserException")
                } else {
                    // body, status and timestamp are required: getJSONObject and getString throw
                    // JSONException when a key is missing.
                    val body = response2.getJSONObject("body")
                    val status = body.getString("status")
                    val timestamp = body.getString("timestamp")
                    // result is optional, but when present it must hold coupon.uuid, and only that
                    // uuid is kept.
                    val result = if (body.has("result")) {
                        val uuid =
                            body.getJSONObject("result").getJSONObject("coupon").getString("uuid")
                        Result(Coupon2(uuid))
                    } else {
                        null
                    }
                    // This error object sits inside the body, apart from the top-level code, and
                    // does not throw; its code, developerMessage and userMessage go into the
                    // response.
                    val error = if (body.has("error")) {
                        val error =
                            body.getJSONObject("error")
                        val code: String = error.getString("code")
                        val message: String = error.getString("developerMessage")
                        ErrorData(code, message, error.getString("userMessage"))
                    } else {
                        null
                    }
                    return FanshipResponse(status, timestamp, result, error)
                }
            }
            else -> {
                // Same steps as the mode 0 branch, under the Use tag.
                val response2 = JSONObject(jsonString)
                if (response2.has("error") && (response2.getInt("error") != 0 && response2.getInt("error") != 200)) {
                    AppPreferences.checkRetryApi("UseFanshipCouponApiConfig")
                    AppPreferences.setRetryApi("UseFanshipCouponApiConfig")
                    AppPreferences.setError(response2.getInt("error"))
                    val string2 = response2.getString("message")
                    AppPreferences.setErrorMessage(string2)
                    throw ApiException("UseFanshipCouponApiConfig:PerserException")
                } else {
                    val body = response2.getJSONObject("body")
                    val status = body.getString("status")
                    val timestamp = body.getString("timestamp")
                    val result = if (body.has("result")) {
                        val uuid =
                            body.getJSONObject("result").getJSONObject("coupon").getString("uuid")
                        Result(Coupon2(uuid))
                    } else {
                        null
                    }
                    val error = if (body.has("error")) {
                        val error =
                            body.getJSONObject("error")
                        val code: String = error.getString("code")
                        val message: String = error.getString("developerMessage")
                        ErrorData(code, message, error.getString("userMessage"))
                    } else {
                        null
                    }
                    return FanshipResponse(status, timestamp, result, error)
                }
            }
        }
    }
}
