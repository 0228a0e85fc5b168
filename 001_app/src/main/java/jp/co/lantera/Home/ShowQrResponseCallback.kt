/*
 * Handles the QR display response by printing its response field on success; failures are ignored.
 */
package jp.co.lantera.Home

import jp.co.lantera.API.Response.PostAPIResponse

/**
 * QR表示レスポンスコールバック
 */
internal object ShowQrResponseCallback: (Result<PostAPIResponse>) -> Unit {

    /** レスポンス受信後コールバック
     * @param result QR表示のレスポンス
     * */
    override fun invoke(result: Result<PostAPIResponse>) {
        if (result.isSuccess) {
            val res = result.getOrThrow().response
            println(res)
        }
    }
}
