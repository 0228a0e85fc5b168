/*
 * Holds the GET endpoint for banner data and builds a BannerDataResponse, either from a JSON array
 * body or, without one, from an error message.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.Response.BannerDataResponse
import org.json.JSONArray
import unnamed.ENVIRONMENT

// バナーデータ取得時のAPIアクセス設定 Class
class BannerDataConfig
{
    // エンドポイント
    val url = ENVIRONMENT.getBannerDataUrl()

    // HTTPメソッド(データ取得はGETメソッド固定)
    var method = APIConfig.HTTPMethod.GET

    // レスポンスデータの型変換
    fun parse(jsonString: String? = null, message: String = ""): BannerDataResponse
    {
        // A non-null string is parsed as a JSON array, and malformed text throws JSONException to
        // the caller.
        jsonString?.let{
            return BannerDataResponse(JSONArray(it))
        }
        return BannerDataResponse(null, message)
    }
}
