/*
 * Describes the GET request for the app version and reads the android version string and
 * maintenance flag from the top level of the reply.
 */
package jp.co.lantera.API.Config

import java.util.HashMap

import jp.co.lantera.API.Response.VersionUpAPIResponse

import org.json.JSONObject

import unnamed.ENVIRONMENT

/**
 * バージョンアップAPI通信設定
 */
class VersionUPAPIConfig: APIConfig<VersionUpAPIResponse>{

    override val url = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/getAppVer"


    override var method = APIConfig.HTTPMethod.GET


    override var getParameter: String? = null


    override var postParameter: HashMap<String, Any>? = null


    /**
     * パーサー
     *
     * @param  jsonString 通信で取得したJsonの文字列
     * @return                             APIレスポンス
     */
    override fun perse(jsonString: String): VersionUpAPIResponse {
        val obj = JSONObject(jsonString)

        // No error field is checked here, and a reply missing either key makes org.json throw
        // JSONException out of perse.
        val android = obj.getString("android")
        val maintenance = obj.getBoolean("maintenance")

        return VersionUpAPIResponse(android, maintenance)
    }

}
