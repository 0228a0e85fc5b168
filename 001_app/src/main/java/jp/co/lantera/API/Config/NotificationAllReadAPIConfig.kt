/*
 * Builds a PUT request that marks all notifications as read for one sscd and turns the JSON reply
 * into a NotificationAllReadAPIResponse. A non-zero "error" stores the code, the optional message
 * and this class name as the retry target in AppInfomation, and perse then throws
 * APIAccessException; otherwise the reply becomes a response.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.APIResponse
import jp.co.lantera.API.Response.NotificationAllReadAPIResponse
import jp.co.lantera.common.AppInfomation
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * 未読一括既読API 用クラス
 */
class NotificationAllReadAPIConfig(sscd: String?): APIConfig<APIResponse> {
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/notification/allread"
    override var method: APIConfig.HTTPMethod = APIConfig.HTTPMethod.PUT
    override var getParameter: String? = null
    /**
     * A null sscd is sent as an empty string, so the body always carries the sscd key.
     */
    override var postParameter: HashMap<String, Any>? = hashMapOf("sscd" to (sscd ?: ""))

    override fun perse(jsonString: String): NotificationAllReadAPIResponse {
        var obj: NotificationAllReadAPIResponse? = null

        val json = JSONObject(jsonString)
        // エラーがある時
        if (json.has("error") && json.getInt("error") !=0) {
            // checkRetryAPI is called before retryAPI is set to this class name.
            AppInfomation.checkRetryAPI("NotificationAllReadAPIConfig")
            AppInfomation.retryAPI = "NotificationAllReadAPIConfig"
            AppInfomation.error = json.getInt("error")

            // メッセージがある時
            if (json.has("message")) {
                AppInfomation.errorMessage = json.getString("message")
            }
        } else { // エラーがない時(ネストがないため)
            // With error 0 or no error, result is 0 and a missing message becomes an empty string.
            obj = NotificationAllReadAPIResponse(
                result = json.optInt("error", 0),
                message = if(json.has("message")) json.getString("message") else ""

            )
        }

        // obj is null only after the error branch, so each error reply ends here, after
        // AppInfomation has been filled.
        return obj ?: throw APIAccessException("NotificationAllReadAPI:PerserException")
    }
}
