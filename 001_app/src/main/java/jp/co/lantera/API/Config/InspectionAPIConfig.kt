/*
 * Builds the GET request that fetches inspections for the current tsid and turns the JSON reply
 * into an InspectionAPIResponse holding how many inspections came back. The URL is fixed when the
 * object is constructed, so AppInfomation.tsid must already be set by then. A reported error is
 * written into AppInfomation's shared error fields, and then APIAccessException is thrown.
 */
package jp.co.lantera.API.Config

import java.util.HashMap

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.InspectionAPIResponse
import jp.co.lantera.common.AppInfomation

import org.json.JSONObject

import unnamed.ENVIRONMENT

class InspectionAPIConfig : APIConfig<InspectionAPIResponse> {
    override var getParameter: String? = null
    override var postParameter: HashMap<String, Any>? = null
    override var method = APIConfig.HTTPMethod.GET
    override val url: String = ENVIRONMENT.getQRDomein() + "/api/v1/inspection/?ts_id=" + AppInfomation.tsid

    override fun perse(jsonString: String): InspectionAPIResponse {
        val jsonObject = JSONObject(jsonString)
        var response: InspectionAPIResponse? = null
        // A reply with no "error" key, or with error 0 or 200, counts as success.
        if (jsonObject.has("error") && jsonObject.getInt("error") != 0 && jsonObject.getInt("error") != 200) {
            // This runs while retryAPI still holds the name left by the previous failure, before
            // this class's name overwrites it.
            AppInfomation.checkRetryAPI("InspectionAPIConfig")
            AppInfomation.retryAPI = "InspectionAPIConfig"
            AppInfomation.error = jsonObject.getInt("error")
            AppInfomation.errorMessage = jsonObject.getString("message")
        } else {
            val inspections = jsonObject.getJSONArray("inspections")

            if (inspections != null) {
                // Only the array's length is kept; for example, {"error":0,"inspections":[{},{}]}
                // gives a count of 2.
                response = InspectionAPIResponse(inspections.length())
            }
        }

        return response
                ?: throw APIAccessException("InspectionAPI:PerserException")
    }
}
