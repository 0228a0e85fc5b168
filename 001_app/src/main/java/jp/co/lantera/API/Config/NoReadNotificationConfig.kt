/*
 * Fetches the unread-notification count for the current tsid and one-time token. Both values are
 * built into the URL path at construction, so a changed token needs a new instance. The parser
 * follows the same error convention as the inspection config: codes other than 0 or 200 go into
 * AppInfomation's shared error fields and then throw.
 */
package jp.co.lantera.API.Config

import java.util.HashMap

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.NoReadNotificationResponse
import jp.co.lantera.common.AppInfomation

import org.json.JSONObject

import unnamed.ENVIRONMENT

/**
 * getParameter is the only value taken from the caller, and its default is null.
 */
class NoReadNotificationConfig(override var getParameter: String? = null) : APIConfig<NoReadNotificationResponse> {
    override var postParameter: HashMap<String, Any>? = null
    override var method = APIConfig.HTTPMethod.GET
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/notification/unread/" + AppInfomation.tsid + "/" + AppInfomation.oneTimeToken

    override fun perse(jsonString: String): NoReadNotificationResponse {
        val jsonObject = JSONObject(jsonString)
        var response: NoReadNotificationResponse? = null
        // A missing "error" key is treated as success, the same as 0 or 200.
        if (jsonObject.has("error") && jsonObject.getInt("error") != 0 && jsonObject.getInt("error") != 200) {
            AppInfomation.checkRetryAPI("NoReadNotificationConfig")
            AppInfomation.retryAPI = "NoReadNotificationConfig"
            AppInfomation.error = jsonObject.getInt("error")
            AppInfomation.errorMessage = jsonObject.getString("message")
        } else {
            val body = jsonObject.getJSONObject("body")

            if (body != null) {
                // Only "msgcnt" is read; for example, {"error":0,"body":{"msgcnt":3}} gives 3.
                response = NoReadNotificationResponse(body.getInt("msgcnt"))
            }
        }

        return response
                ?: throw APIAccessException("NoReadNotificationConfig:PerserException")
    }
}
