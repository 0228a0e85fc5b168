package app.api

// HTTPメソッドに関する列挙型
enum class HttpMethod(val value: String) {
    // 取得
    GET("GET"),
    // 送信
    POST("POST"),
    // 送信（アップデート）
    PUT("PUT")
}
