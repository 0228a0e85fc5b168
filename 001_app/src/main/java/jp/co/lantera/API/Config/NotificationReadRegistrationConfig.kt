/*
 * Builds a PUT request that marks one notification (infocd) at an sscd as read, with the session
 * tsid and one-time token from AppInfomation. The reply is printed, not parsed: perse returns an
 * empty APIResponse for any body.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.Response.APIResponse
import jp.co.lantera.common.AppInfomation
import unnamed.ENVIRONMENT

class NotificationReadRegistrationConfig(sscd: String, infocd: String): APIConfig<APIResponse> {
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/notification/read"
    override var method: APIConfig.HTTPMethod = APIConfig.HTTPMethod.PUT
    override var getParameter: String? = null
    /**
     * Session values are read once, when the object is built; null ones are sent as empty strings.
     */
    override var postParameter: HashMap<String, Any>? = hashMapOf(
        "tsid" to (AppInfomation.tsid ?: ""),
        "otoken" to (AppInfomation.oneTimeToken ?: ""),
        "sscd" to sscd,
        "infocd" to infocd
    )

    override fun perse(jsonString: String): APIResponse {
        println(jsonString)
        return object : APIResponse {

        }
    }

}
