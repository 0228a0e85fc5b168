/*
 * API response returning tsid and otoken strings; both integer statuses default to 0.
 */
package app.api.model

data class UserRegistrationUpdateAPIResponse(
    var tsid: String,
    var otoken: String,
    var myssstatus: Int = 0,
    var cstmstatus: Int = 0
) : ApiResponse
