/*
 * Holds banner data as a nullable JSON array plus a message.
 */
package jp.co.lantera.API.Response

import org.json.JSONArray

data class BannerDataResponse(
        var data: JSONArray? = null,
        val message: String = ""
) : APIResponse
