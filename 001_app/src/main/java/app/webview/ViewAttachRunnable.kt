/*
 * Changes the loading overlay of a BaseActivity. Type 0 removes the overlay from container and
 * clears the field. Any other type builds a new LoadingOverlayView with the fullscreen layout
 * inflated into it and adds it to fill container.
 */
package app.webview

import android.view.LayoutInflater
import android.view.ViewGroup
import app.coupon2.LoadingOverlayView
import app.layout.LayoutActivityFullscreenBinding

class ViewAttachRunnable(val activity: BaseActivity, val type: Int) : Runnable {

    override fun run() {

        when (type) {
            0 -> {
                activity.container?.removeView(activity.overlay)
                activity.overlay = null

            }
            else -> {
                val overlay = LoadingOverlayView(activity)
                LayoutActivityFullscreenBinding.inflate(
                    LayoutInflater.from(overlay.context),
                    overlay,
                    true
                )
                activity.overlay = overlay
                // A value of -1 is MATCH_PARENT, so the overlay fills container in both width and
                // height.
                activity.container?.addView(overlay, ViewGroup.LayoutParams(-1, -1))
            }
        }
    }
}
