/*
 * API response carrying an integer result code and a message string.
 */
package app.api.model

data class NotificationAllReadAPIResponse(
    val result: Int,
    val message: String
) : ApiResponse
