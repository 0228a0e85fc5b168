package app.api.model

import org.json.JSONArray

/**
 * This data class is used internally to pass about banner data
 * in API calls.
 * @param data banner data response
 * @param message additional information about the API call
 */
data class BannerDataResponse (
    val data: JSONArray? = null,
    val message: String = ""
) : ApiResponse
