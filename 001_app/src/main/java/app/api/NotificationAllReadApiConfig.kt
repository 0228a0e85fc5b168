/*
 * Configures a PUT that marks all notifications as read, sending the tsid as the sscd header. The
 * reply becomes a NotificationAllReadAPIResponse, or the error is recorded in AppPreferences and
 * an ApiException is thrown.
 */
package app.api

import app.api.model.ApiResponse
import app.api.model.NotificationAllReadAPIResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONObject

class NotificationAllReadApiConfig(tsid: String?) : ApiConfig {

    override val url: String
    override val headers: HashMap<String, String>?
    override val method: HttpMethod

    init {
        method = HttpMethod.PUT

        // A null tsid still sends the sscd header, with an empty value.
        headers = hashMapOf(
            "sscd" to (tsid ?: "")
        )

        url = "https://api.service.example/api/v1/notification/allread"
    }

    override fun parseResponse(jsonString: String): ApiResponse? {
        val res = JSONObject(jsonString)
        var response: NotificationAllReadAPIResponse? = null
        // Only an absent error or 0 counts as success here; 200 goes to the error branch, unlike
        // the other configs. On success the code defaults to 0 and the message to an empty string
        // when they are absent.
        if (!res.has("error") || res.getInt("error") == 0) {
            val error = res.optInt("error", 0)
            val message = if (res.has("message")) res.getString("message") else ""
            response = NotificationAllReadAPIResponse(error, message)

        } else {
            AppPreferences.checkRetryApi("NotificationAllReadAPIConfig")
            AppPreferences.setRetryApi("NotificationAllReadAPIConfig")
            AppPreferences.setError(res.getInt("error"))

            // The message is optional here, so a failure without one records only the code.
            if (res.has("message")){
                AppPreferences.setErrorMessage(res.getString("message"))
            }

        }

        if (response == null) {
            throw ApiException("NotificationAllReadAPI:PerserException")
        }

        return response
    }
}
