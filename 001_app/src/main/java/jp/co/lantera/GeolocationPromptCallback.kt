/*
 * Grants geolocation to the stored origin for this request only, without retaining it.
 */
package jp.co.lantera

import android.webkit.GeolocationPermissions

private class GeolocationPromptCallback(private val callback: GeolocationPermissions.Callback?, private val origin: String) : () -> Unit {
    override fun invoke() {
        callback?.invoke(origin, true, false)
    }
}
