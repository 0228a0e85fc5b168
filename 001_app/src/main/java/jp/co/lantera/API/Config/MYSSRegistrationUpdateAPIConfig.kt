/*
 * Builds a PUT that changes a MYSS registration, keyed either by scd or by sscd, and maps the
 * reply to a status and an optional message. isScd selects both the URL path segment and the name
 * of the body key, so the two always match. Unlike the sibling configs, failures here never touch
 * AppInfomation's error fields: three HTTP-style codes become ordinary responses, and any other
 * code throws.
 */
package jp.co.lantera.API.Config

import java.util.HashMap
import java.util.Random

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.MYSSRegistrationUpdateAPIResponse
import jp.co.lantera.common.AppInfomation

import org.json.JSONObject

import unnamed.ENVIRONMENT

class MYSSRegistrationUpdateAPIConfig(procdiv: Int = 1, mysskbn: Int = 1, sscd: String = "", isScd: Boolean = false) : APIConfig<MYSSRegistrationUpdateAPIResponse> {
    /**
     * The hash query value is a random integer in [0, Int.MAX_VALUE), drawn once per instance, so
     * each instance gets its own URL.
     */
    override val url = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/myss/change/" + (if (isScd) "scd" else "sscd") + "?hash=" + Random().nextInt(Int.MAX_VALUE)

    override var method = APIConfig.HTTPMethod.PUT

    override var getParameter: String? = null

    /**
     * A null tsid or one-time token is sent as an empty string instead of failing.
     */
    override var postParameter: HashMap<String, Any>? = hashMapOf("tsid" to (if (AppInfomation.tsid != null) AppInfomation.tsid!! else ""),
            "otoken" to  (if (AppInfomation.oneTimeToken != null) AppInfomation.oneTimeToken!! else ""),
            "procdiv" to procdiv,
            (if (isScd) "scd" else "sscd") to sscd,
            "mysskbn" to mysskbn)

    override fun perse(jsonString: String): MYSSRegistrationUpdateAPIResponse {
        val jsonObject = JSONObject(jsonString)
        var response: MYSSRegistrationUpdateAPIResponse? = null
        val error = jsonObject.getInt("error")
        // When error is 0, status and message come from "body", and the message is null if "body"
        // has no "message" key.
        if (error == 0) {
            val body = jsonObject.getJSONObject("body")
            if (body != null) {
                val status = body.getInt("status")
                var message: String? = null
                if (body.has("message")) {
                    message = body.getString("message")
                }
                response = MYSSRegistrationUpdateAPIResponse(status, message)
            }
        } else if (error == 400 || error == 404 || error == 500) {
            val message = jsonObject.getString("message")
            response = MYSSRegistrationUpdateAPIResponse(error, message)
        }
        return response ?: throw APIAccessException("MYSSRegistrationUpdateAPI:PerserException")
    }
}
