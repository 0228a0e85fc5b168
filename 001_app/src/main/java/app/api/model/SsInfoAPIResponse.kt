/*
 * API response wrapping exactly one non-null, mutable SsInfo record.
 */
package app.api.model

data class SsInfoAPIResponse(
    var ssInfo: SsInfo
) : ApiResponse
