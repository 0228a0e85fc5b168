package app.notification

import app.api.ApiConfig
import app.api.HttpMethod
import app.api.model.ApiResponse
import app.api.model.SsInfo
import app.api.model.SsInfoAPIResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONObject

/**
 * 呼び出し側が url と method を決める API 設定。kind 0: SS情報（url の最後のパスが scd）.
 */
class ApiRequest(val kind: Int) : ApiConfig {
    override var url: String = ""
    override var method: HttpMethod? = null

    override fun parseResponse(jsonString: String): ApiResponse {
        val json = JSONObject(jsonString)
        // エラーの時はエラー情報を保存して例外
        if (json.has("error") && json.getInt("error") != 0 && json.getInt("error") != 200) {
            AppPreferences.checkRetryApi("SsInfoAPIConfig")
            AppPreferences.setRetryApi("SsInfoAPIConfig")
            AppPreferences.setError(json.getInt("error"))
            AppPreferences.setErrorMessage(json.getString("message"))
            throw ApiException("SsInfoAPIConfig:PerserException")
        }
        val ssInfo = json.getJSONObject("body").getJSONObject("ss_info")
        val scd = url.trimEnd('/').substringAfterLast('/')
        return SsInfoAPIResponse(SsInfo(scd, ssInfo.getString("ss_code"), ssInfo.getString("ss_name")))
    }
}
