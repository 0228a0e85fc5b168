/*
 * Describes an API call as an endpoint, an HTTP method, an optional POST body or GET query, and a
 * perse step that turns the reply JSON into the typed response T. HTTPMethod supplies the request
 * method strings.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.Response.APIResponse
import jp.co.lantera.common.EnvironmentSetting
import unnamed.ENVIRONMENT

// APIアクセス設定 Interface
interface APIConfig<T : APIResponse>
{
    // エンドポイント
    val url: String

    // HTTPメソッド
    var method: HTTPMethod

    // POSTメソッドの場合の送信データ
    var postParameter: HashMap<String, Any>?

    // GETメソッドの場合のクエリパラメータ
    var getParameter: String?

    // レスポンスデータの型変換
    @Throws(Exception::class)
    fun perse(jsonString: String): T

    // HTTPメソッドに関する列挙型
    enum class HTTPMethod(val rawValue: String) {
        // 取得
        GET("GET"),
        // 送信
        POST("POST"),
        // 送信（アップデート）
        PUT("PUT")
    }
    // テスト環境か否かの確認
    fun isTestEnvironment(): Boolean
    {
        // True only when the global ENVIRONMENT is DEBUG or STG; any other setting counts as
        // production.
        return ENVIRONMENT == EnvironmentSetting.DEBUG || ENVIRONMENT == EnvironmentSetting.STG
    }
}
