/*
 * API response wrapping a notification array that may be null.
 */
package app.api.model

data class NotificationAPIResponse(
    val notificationArray: Array<INTECNotification>?
) : ApiResponse
