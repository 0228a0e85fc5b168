package app.api

import app.api.model.ApiResponse

// APIアクセス設定 Interface
interface ApiConfig {
    // エンドポイント
    val url: String

    // 共通ヘッダに加えて送るヘッダ
    val headers: HashMap<String, String>?
        get() = null

    // 設定の HTTPメソッド（null は GET）
    val method: HttpMethod?
        get() = null

    // POST / PUT の送信データ
    val params: HashMap<*, *>?
        get() = null

    // 送信に使う HTTPメソッド
    val httpMethod: HttpMethod
        get() = method ?: HttpMethod.GET

    // レスポンスデータの型変換
    @Throws(Exception::class)
    fun parseResponse(jsonString: String): ApiResponse?
}
