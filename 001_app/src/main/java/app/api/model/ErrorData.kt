/*
 * Error payload with a code plus separate developer-facing and user-facing messages.
 */
package app.api.model

data class ErrorData (
    val code: String,
    val developerMessage: String,
    val userMessage: String
)
