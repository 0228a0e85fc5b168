/*
 * Describes the GET request for user info and turns its JSON reply into a UserInfoAPIResponse.
 * perse checks the top-level error code first. A failing code is stored in AppInfomation for a
 * retry and raised as APIAccessException. Otherwise the id, the_card, login, take_over and
 * optional qr_pay objects under body are read, and the result is also kept in
 * AppInfomation.userInfoAPIResponse.
 */
package jp.co.lantera.API.Config

import java.util.HashMap

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.UserInfoAPIResponse
import jp.co.lantera.common.AppInfomation

import org.json.JSONObject

import unnamed.ENVIRONMENT

/**
 * ユーザー情報API通信設定
 */
class UserInfoAPIConfig: APIConfig<UserInfoAPIResponse>{

    override val url = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/users/info/"


    override var method = APIConfig.HTTPMethod.GET


    override var getParameter: String? = null


    override var postParameter: HashMap<String, Any>? = null


    /**
     * パーサー
     *
     * @param  jsonString 通信で取得したJsonの文字列
     * @return                             APIレスポンス
     */
    override fun perse(jsonString: String): UserInfoAPIResponse {
        val obj = JSONObject(jsonString)
        val response: UserInfoAPIResponse
        val errorObject = obj.has("error")
        // Both 0 and 200 count as success: error 401 takes the error branch, while error 200 or no
        // error key goes on to read body.
        if (errorObject && (obj.getInt("error") != 0 && obj.getInt("error") != 200)) {
            //エラー
            AppInfomation.checkRetryAPI("UserInfoAPIConfig")
            AppInfomation.retryAPI = "UserInfoAPIConfig"
            // The code and message are copied into AppInfomation before throwing, because the
            // exception carries only a fixed text.
            AppInfomation.error = obj.getInt("error")
            AppInfomation.errorMessage = obj.getString("message")

            throw APIAccessException("UserInfoAPI:PerserException")
        } else {
            //取得データ
            if (obj.getJSONObject("body") != null) {

                val bodyObj = obj.getJSONObject("body")
                val idObj = bodyObj.getJSONObject("id")
                val the_cardObj = bodyObj.getJSONObject("the_card")
                val loginObj = bodyObj.getJSONObject("login")
                val takeOverObj = bodyObj.getJSONObject("take_over")
                // qr_pay may be absent, in which case QRPay gets state "0".
                var qrPayObj: JSONObject? = null
                if (bodyObj.has("qr_pay")) {
                    qrPayObj = bodyObj.getJSONObject("qr_pay")
                }

                response = UserInfoAPIResponse(UserInfoAPIResponse.Id(
                        idObj.getString("authid"),
                        idObj.getString("tsid"),
                        idObj.getString("popinfoId"),
                        idObj.getString("b_cleID"),
                        idObj.getString("qr_code")),
                        UserInfoAPIResponse.TheCard(the_cardObj.getString("type")),
                        UserInfoAPIResponse.Login(loginObj.getString("state")),
                        UserInfoAPIResponse.TakeOver(takeOverObj.getString("state")),
                UserInfoAPIResponse.QRPay(qrPayObj?.getString("state") ?: "0"))
            } else {
                throw APIAccessException("UserInfoAPI:PerserException")
            }
        }

        // Only a successful parse reaches this line, so a failed call leaves any earlier stored
        // response in place.
        AppInfomation.userInfoAPIResponse = response

        return response

    }

}
