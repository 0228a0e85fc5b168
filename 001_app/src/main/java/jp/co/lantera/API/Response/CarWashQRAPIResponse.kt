package jp.co.lantera.API.Response

/** 洗車QR申請のレスポンスデータを示すデータ構造 */
data class CarWashQRAPIResponse(
    /** ワンタイムコード */
    var oneTimeCode: String,
    /** カード番号 */
    var cardNo: String) : APIResponse
