package app.api.model

/**
 * This class is used to send/retrieve system topic notifications
 * information.
 * @param title - snackbar notification message title
 * @param detail - snackbar notification message detail
 * @param url - snackbar notification message url
 * @param type - snackbar notification message type
 * @param category - snackbar notification category
 */
data class CategoryNotification (
    val type: NotificationSource,
    val category: String,
    val id: String,
    val title: String,
    val detail: String,
    val url: String?,
    val isHtml: Boolean,
) {
    val notificationId: String get() = id
}
