package api

import app.api.ApiConfig
import app.api.HttpMethod
import app.api.model.ApiResponse
import app.engagement.AppPreferences
import unnamed.ENVIRONMENT

/**
 * お知らせの既読の登録（notification/read）：店舗コード sscd のお知らせ infocd を既読にする。応答の中身は使わない.
 */
class UserReadFlag(sscd: String, infocd: String) : ApiConfig {
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/notification/read"
    override val method: HttpMethod = HttpMethod.PUT

    // tsid とワンタイムトークンは作ったときの値（ないときは ""）
    override val params: HashMap<*, *> = hashMapOf(
        "tsid" to (AppPreferences.tsid ?: ""),
        "otoken" to (AppPreferences.otoken ?: ""),
        "sscd" to sscd,
        "infocd" to infocd,
    )

    override fun parseResponse(jsonString: String): ApiResponse = object : ApiResponse {}
}
