package api

import app.api.ApiConfig
import app.api.HttpMethod
import app.api.model.ApiResponse
import app.api.model.HomeCardResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * b-CLE ID の連携（bcleid/link）。HTTPメソッドと送信データ（bCleID, popinfoId, tsid, os）は呼び出し側が決める.
 */
class ApiRequest : ApiConfig {
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/bcleid/link"
    override var method: HttpMethod? = null
    override var params: HashMap<*, *>? = null

    override fun parseResponse(jsonString: String): ApiResponse {
        val json = JSONObject(jsonString)
        // error が 0 以外ならエラー情報を保存して例外
        if (json.getInt("error") != 0) {
            AppPreferences.checkRetryApi("LinkingBcleIDAPIConfig")
            AppPreferences.setRetryApi("LinkingBcleIDAPIConfig")
            AppPreferences.setError(json.getInt("error"))
            AppPreferences.setErrorMessage(json.getString("message"))
            throw ApiException("LinkingBcleIDAPIConfig:PerserException")
        }
        return HomeCardResponse(json.getInt("error"))
    }
}
