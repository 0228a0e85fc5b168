package app.api

import app.api.model.ApiResponse
import app.api.model.UserRegistrationUpdateAPIResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONObject
import unnamed.ENVIRONMENT
import java.util.Random

/**
 * 起動時の利用者の登録の更新（kind 0：動いているアプリの UserRegistrationUpdateAPIConfig と同じ start_app）。
 * 応答は UserRegistrationUpdateAPIResponse（tsid、ワンタイムトークン、マイ SS の状態）。
 */
class AppApiRequest(val kind: Int) : ApiConfig {
    // 同じ URL をキャッシュさせないように、インスタンスごとに乱数を付ける
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/start_app?hash=" + Random().nextInt(Int.MAX_VALUE)

    override val method: HttpMethod = HttpMethod.PUT

    // tsid と popinfo ID は作ったときの値（ないときは ""）
    override val params: HashMap<*, *> = hashMapOf(
        "tsid" to (AppPreferences.tsid ?: ""),
        "dtoken" to AppPreferences.popinfoId,
        "popinfo_id" to AppPreferences.popinfoId,
        "os" to 1,
    )

    @Throws(ApiException::class)
    override fun parseResponse(jsonString: String): ApiResponse {
        val obj = JSONObject(jsonString)
        if (obj.has("error") && obj.getInt("error") != 0 && obj.getInt("error") != 200) {
            AppPreferences.checkRetryApi("UserRegistrationUpdateAPIConfig")
            AppPreferences.setRetryApi("UserRegistrationUpdateAPIConfig")
            AppPreferences.setError(obj.getInt("error"))
            AppPreferences.setErrorMessage(obj.getString("message"))
            throw ApiException("UserRegistrationUpdateAPI:PerserException")
        }
        val body = obj.getJSONObject("body")
        return UserRegistrationUpdateAPIResponse(
            body.getString("tsid"),
            body.getString("otoken"),
            body.getInt("myssstatus"),
            body.getInt("cstmstatus"),
        )
    }
}
