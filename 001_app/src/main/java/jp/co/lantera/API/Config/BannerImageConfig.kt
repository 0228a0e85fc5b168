/*
 * Holds a banner image URL given by the caller and wraps a decoded Bitmap, or an error message
 * when there is none, in a BannerImageResponse.
 */
package jp.co.lantera.API.Config

import android.graphics.Bitmap
import jp.co.lantera.API.Response.BannerImageResponse

// バナー画像取得時のアクセス設定 Class
class BannerImageConfig(url: String)
{
    // エンドポイント
    val url: String = url

    // HTTPメソッド(画像取得はGETメソッド固定)
    var method = APIConfig.HTTPMethod.GET

    // レスポンスデータの型変換
    fun parse(bitmap: Bitmap? = null, message: String = ""): BannerImageResponse
    {
        // A null bitmap, including a failed decode, yields the message-only response.
        bitmap?.let{
            return BannerImageResponse(it)
        }
        return BannerImageResponse(null, message)
    }
}
