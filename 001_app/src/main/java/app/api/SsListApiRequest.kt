package app.api

import app.api.model.ApiResponse
import app.api.model.MYSSRegistrationUpdateAPIResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import java.util.Random
import org.json.JSONObject

/**
 * お気に入りSSの登録・変更（myss/change）。procdiv は処理区分、mysskbn はMYSS区分、isScd なら sscd を scd として送る.
 */
class SsListApiRequest(val procdiv: Int, val mysskbn: Int, val sscd: String, val isScd: Boolean) : ApiConfig {
    override val url: String =
        "https://api-func.service.example/api/v1/myss/change/" + (if (isScd) "scd" else "sscd") + "?hash=" + Random().nextInt(Int.MAX_VALUE)

    override val method: HttpMethod = HttpMethod.PUT

    // tsid・otoken がなければ空文字で送る
    override val params: HashMap<String, Any>
        get() = hashMapOf(
            "tsid" to (AppPreferences.tsid ?: ""),
            "otoken" to (AppPreferences.otoken ?: ""),
            "procdiv" to procdiv,
            (if (isScd) "scd" else "sscd") to sscd,
            "mysskbn" to mysskbn,
        )

    override fun parseResponse(jsonString: String): ApiResponse {
        val json = JSONObject(jsonString)
        val error = json.getInt("error")
        val response = if (error == 0) {
            val body = json.getJSONObject("body")
            MYSSRegistrationUpdateAPIResponse(body.getInt("status"), body.optString("message", null))
        } else if (error == 400 || error == 404 || error == 500) {
            MYSSRegistrationUpdateAPIResponse(error, json.getString("message"))
        } else {
            null
        }
        return response ?: throw ApiException("MYSSRegistrationUpdateAPI:PerserException")
    }
}
