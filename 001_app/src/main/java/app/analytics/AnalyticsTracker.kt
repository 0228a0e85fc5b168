package app.analytics

import app.engagement.EventTracker

/**
 * タップなどのイベント送信：name のイベントを key to value のパラメータで EventTracker.sendEvent に渡す.
 */
object AnalyticsTracker {
    @JvmStatic
    fun trackEvent(key: String, value: String, name: String) {
        EventTracker.sendEvent(name, mapOf(key to value))
    }

    @JvmStatic
    fun track(key: String, value: String, name: String) = trackEvent(key, value, name)

    @JvmStatic
    fun sendEvent(key: String, value: String, name: String) = trackEvent(key, value, name)
}
