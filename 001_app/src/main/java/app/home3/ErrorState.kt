package app.home3

/**
 * An error a view model hands to its screen through its event flow, with the action that retries
 * the failed request.
 */
data class ErrorState(val error: Throwable, val retry: () -> Any?)
