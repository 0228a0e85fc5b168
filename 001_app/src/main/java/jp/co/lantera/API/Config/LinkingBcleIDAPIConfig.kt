/*
 * Builds the POST that links a bCleID to the current tsid and popinfo ID, and parses a reply that
 * reports only an error code. The body is assembled at construction, so AppInfomation must be
 * filled in first. Any nonzero error is recorded in AppInfomation's shared error fields and ends
 * in APIAccessException.
 */
package jp.co.lantera.API.Config

import java.util.HashMap

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.LinkingBcleIDAPIResponse
import jp.co.lantera.common.AppInfomation

import org.json.JSONObject

import unnamed.ENVIRONMENT

class LinkingBcleIDAPIConfig(val bcleId: String) : APIConfig<LinkingBcleIDAPIResponse> {
    override var getParameter: String? = null
    override val url: String  = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/bcleid/link"
    override var method = APIConfig.HTTPMethod.POST
    /**
     * The !! on tsid throws NullPointerException at construction when tsid is null, before any
     * request is made.
     */
    override var postParameter: HashMap<String, Any>? = hashMapOf(
            "bCleID" to bcleId,
            "popinfoId" to AppInfomation.popinfoID,
            "tsid" to AppInfomation.tsid!!,
            "os" to 1
            )

    override fun perse(jsonString: String): LinkingBcleIDAPIResponse {
        val jsonObject = JSONObject(jsonString)
        var response: LinkingBcleIDAPIResponse? = null
        // getInt requires the "error" key, so a reply without it throws JSONException rather than
        // reaching either branch.
        if (jsonObject.getInt("error") != 0) {
            AppInfomation.checkRetryAPI("LinkingBcleIDAPIConfig")
            AppInfomation.retryAPI = "LinkingBcleIDAPIConfig"
            AppInfomation.error = jsonObject.getInt("error")
            AppInfomation.errorMessage = jsonObject.getString("message")
        } else {
            // On this branch the stored code is always 0.
            response = LinkingBcleIDAPIResponse(jsonObject.getInt("error"))
        }

        return response
                ?: throw APIAccessException("LinkingBcleIDAPI:PerserException")
    }
}
