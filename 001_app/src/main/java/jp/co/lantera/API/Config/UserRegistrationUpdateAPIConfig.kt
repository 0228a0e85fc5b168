/*
 * Describes the PUT start_app request, which sends the device's tsid and popinfo ID and parses the
 * reply into tsid, otoken and two integer statuses. The request body is read from AppInfomation
 * once, when the object is built, so values set later are not sent by that instance. Error codes
 * other than 0 and 200 are stored in AppInfomation and thrown as APIAccessException.
 */
package jp.co.lantera.API.Config

import java.util.HashMap
import java.util.Random

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.UserRegistrationUpdateAPIResponse
import jp.co.lantera.common.AppInfomation

import org.json.JSONObject

import unnamed.ENVIRONMENT

/**
 * ユーザー情報更新API通信設定
 */

class UserRegistrationUpdateAPIConfig: APIConfig<UserRegistrationUpdateAPIResponse> {

    /**
     * Each new instance appends a random hash between 0 and Integer.MAX_VALUE - 1, so each
     * instance's URL has a different query.
     */
    override val url = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/start_app?hash=" + Random().nextInt(Integer.MAX_VALUE)


    override var method = APIConfig.HTTPMethod.PUT


    override var getParameter: String? = null


    // popinfo_id may be stored as null
    @Suppress("UNCHECKED_CAST")
    override var postParameter: HashMap<String, Any>? = hashMapOf<String, Any?>().apply {
        // A null tsid is sent as an empty string, and dtoken sends the same popinfoID, also empty
        // when null.
        put("tsid", if (AppInfomation.tsid != null) AppInfomation.tsid!! else "")
        put("dtoken", if (AppInfomation.popinfoID != null) AppInfomation.popinfoID!! else "")
        // popinfo_id is stored as is and may be null, so the map is built as HashMap<String, Any?>
        // and then cast.
        put("popinfo_id", AppInfomation.popinfoID)
        put("os", 1)

    } as HashMap<String, Any>

    /**
     * パーサー
     *
     * @param  jsonString 通信で取得したJsonの文字列
     * @return                             APIレスポンス
     */
    override fun perse(jsonString: String): UserRegistrationUpdateAPIResponse {
        val obj = JSONObject(jsonString)
        val response: UserRegistrationUpdateAPIResponse
        val errorObject = obj.has("error")
        if (errorObject && (obj.getInt("error") != 0 && obj.getInt("error") != 200)) {
            //エラー
            AppInfomation.checkRetryAPI("UserRegistrationUpdateAPIConfig")
            AppInfomation.retryAPI = "UserRegistrationUpdateAPIConfig"
            AppInfomation.error = obj.getInt("error")
            AppInfomation.errorMessage = obj.getString("message")

            throw APIAccessException("UserRegistrationUpdateAPI:PerserException")
        } else {
            //取得データ
            if (obj.getJSONObject("body") != null) {

                val bodyObj = obj.getJSONObject("body")
                val tsid = bodyObj.getString("tsid")
                val otoken = bodyObj.getString("otoken")
                // getInt throws if myssstatus or cstmstatus is missing or not numeric.
                val myssstatus = bodyObj.getInt("myssstatus")
                val cstmstatus = bodyObj.getInt("cstmstatus")

                response = UserRegistrationUpdateAPIResponse(
                        tsid,
                        otoken,
                        myssstatus,
                        cstmstatus)
            } else {
                throw APIAccessException("UserRegistrationUpdateAPI:PerserException")
            }
        }

        return response

    }

}
