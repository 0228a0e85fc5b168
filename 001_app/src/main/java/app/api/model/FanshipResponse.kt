/*
 * Holds status and timestamp, with a nullable coupon Result and nullable ErrorData.
 */
package app.api.model

data class FanshipResponse (
    val status: String,
    val timestamp: String,
    val result: Result?,
    val error: ErrorData?
) : ApiResponse
