/*
 * Looks up a service station by its scd code with a GET and returns its code and name from
 * body.ss_info. Error codes other than 0 and 200 are saved in AppInfomation and thrown at once as
 * APIAccessException, so the error path never reaches the final return.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.SsInfoAPIResponse
import jp.co.lantera.common.AppInfomation
import org.json.JSONObject
import unnamed.ENVIRONMENT

class SsInfoAPIConfig(scd: String): APIConfig<SsInfoAPIResponse> {
    /**
     * url is a var here and can be replaced after construction; scd 123 gives a path ending in
     * /ss/scd/123/.
     */
    override var url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/ss_info/ss/scd/" + scd + "/"
    override var method: APIConfig.HTTPMethod = APIConfig.HTTPMethod.GET
    override var getParameter: String? = null
    override var postParameter: HashMap<String, Any>? = null

    override fun perse(jsonString: String): SsInfoAPIResponse {

        var obj: SsInfoAPIResponse? = null
        val json = JSONObject(jsonString)

        // エラーがある時
        if (json.has("error") && json.getInt("error") !=0 && json.getInt("error") != 200) {
            AppInfomation.checkRetryAPI("SsInfoAPIConfig")
            AppInfomation.retryAPI = "SsInfoAPIConfig"
            AppInfomation.error = json.getInt("error")
            AppInfomation.errorMessage = json.getString("message")

            throw APIAccessException("SsInfoAPIConfig:PerserException")
        } else { // エラーがない時
            val body = json.getJSONObject("body")
            if (body != null) {
                val ssInfo = body.getJSONObject("ss_info")
                obj = SsInfoAPIResponse(
                    SsInfoAPIResponse.SsInfo(
                        ssInfo.getString("ss_code"),
                        ssInfo.getString("ss_name")
                    )
                )
            }
        }

        // getJSONObject throws instead of returning null, so once the body is read obj is set and
        // !! does not fail.
        return obj!!
    }
}
