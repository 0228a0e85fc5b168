/*
 * Sends entryLabel as a simple EventTracker event and does nothing else.
 */
package app.webview

import app.engagement.EventTracker

suspend fun clearNamedEntry(entryLabel: String) {
    EventTracker.sendSimpleEvent(entryLabel)
}
