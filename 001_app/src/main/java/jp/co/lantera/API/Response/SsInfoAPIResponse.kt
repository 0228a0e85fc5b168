/*
 * Carries the SS info lookup response as a nested Serializable SsInfo holding a code and a name.
 */
package jp.co.lantera.API.Response

import java.io.Serializable

/**
 * SS情報参照APIのレスポンス構造体
 */
data class SsInfoAPIResponse (
        var ssInfo: SsInfo
): APIResponse {

    data class SsInfo (
        var ssCode: String,
        var ssName: String
    ): Serializable
}
