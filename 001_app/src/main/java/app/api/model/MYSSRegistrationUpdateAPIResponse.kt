/*
 * An ApiResponse with an integer status and a message that may be null.
 */
package app.api.model

data class MYSSRegistrationUpdateAPIResponse(val status: Int, val message: String?) :
    ApiResponse
