/*
 * Holds the tsid, otoken and two integer statuses of an APIResponse.
 */
package jp.co.lantera.API.Response

data class UserRegistrationUpdateAPIResponse(
    var tsid: String,
    var otoken: String,
    var myssstatus: Int,
    var cstmstatus: Int) : APIResponse
