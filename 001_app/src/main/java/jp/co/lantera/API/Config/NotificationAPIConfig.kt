/*
 * Fetches the notification list for the current tsid and one-time token and turns each entry into
 * an INTECNotification. Parsing produces three distinct outcomes. An error of 404 gives an empty
 * array. A body without a "notification" key gives a null array. A normal list gives a populated
 * array. Any other error except 0 and 200 is written into AppInfomation's shared error fields and
 * then throws APIAccessException. The URL is fixed at construction, so tsid and token must be
 * current when the object is created.
 */
package jp.co.lantera.API.Config

import java.util.HashMap

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.NotificationAPIResponse
import jp.co.lantera.API.Response.NotificationAPIResponse.INTECNotification
import jp.co.lantera.common.AppInfomation

import org.json.JSONObject

import unnamed.ENVIRONMENT

class NotificationAPIConfig(override var getParameter: String? = null) : APIConfig<NotificationAPIResponse> {
    override var postParameter: HashMap<String, Any>? = null
    override var method = APIConfig.HTTPMethod.GET
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/notification/" + AppInfomation.tsid + "/" + AppInfomation.oneTimeToken

    override fun perse(jsonString: String): NotificationAPIResponse {
        val jsonObject = JSONObject(jsonString)
        var response: NotificationAPIResponse? = null
        // 404 is checked before the general error branch, so "no notifications" is reported as an
        // empty result and never recorded as an error.
        if (jsonObject.has("error") && jsonObject.getInt("error") == 404) {
            val notifications = emptyArray<INTECNotification>()
            response = NotificationAPIResponse(notifications)
        } else if (jsonObject.has("error") && jsonObject.getInt("error") != 0 && jsonObject.getInt("error") != 200) {
            AppInfomation.checkRetryAPI("NotificationAPIConfig")
            AppInfomation.retryAPI = "NotificationAPIConfig"
            AppInfomation.error = jsonObject.getInt("error")
            AppInfomation.errorMessage = jsonObject.getString("message")
        } else {
            val body = jsonObject.getJSONObject("body")

            if (body != null) {
                if (body.has("notification")) {
                    val jsonArray = body.getJSONArray("notification")
                    if (jsonArray != null) {
                        val informations = ArrayList<INTECNotification>()
                        // With a zero-length array the range 0..-1 is empty, so the result is an
                        // empty array rather than null.
                        for (index in 0..jsonArray.length() - 1) {
                            val json = jsonArray.getJSONObject(index)
                            // Every field is required, and a missing key throws JSONException. The
                            // values are passed by position, so they must stay in the
                            // constructor's order.
                            informations.add(INTECNotification(
                                    json.getString("title"),
                                    json.getString("message"),
                                    json.getString("sscd"),
                                    json.getString("ssnm"),
                                    json.getString("infocd"),
                                    json.getString("updated_at"),
                                    json.getInt("read_status") == 1))
                        }

                        val notifications = informations.toTypedArray()
                        response = NotificationAPIResponse(notifications)
                    }
                } else {
                    // Callers must handle a null array, which is different from the empty array
                    // that 404 produces.
                    response = NotificationAPIResponse(null)
                }
            }
        }

        return response
                ?: throw APIAccessException("NotificationAPI:PerserException")
    }
}
