/*
 * Surface lifecycle callbacks for two kinds of target, chosen by mode: mode 0 drives
 * QrReadActivity's own Camera, and any other mode drives a BarcodeView. For the activity,
 * surfaceCreated opens the camera, orients it and binds the preview display; surfaceChanged starts
 * the preview and surfaceDestroyed releases the camera. For the BarcodeView, surfaceChanged
 * records the new surface size and tries to start the preview, and surfaceDestroyed clears that
 * size.
 */
package app.qr

import android.hardware.Camera
import android.view.KeyEvent
import android.view.SurfaceHolder
import app.coupon.ViewTouchListener
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.Size
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.ui.view.qr.QrReadActivity

class QrSurfaceCallback(private val target: KeyEvent.Callback, private val mode: Int) : SurfaceHolder.Callback {

    private fun handleHolder(holder: SurfaceHolder?) {}

    /**
     * The field is looked up again by reflection each time it is read.
     */
    private val surfaceSizeField
        get() = CameraPreview::class.java.getDeclaredField("currentSurfaceSize").apply { isAccessible = true }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        when (mode) {
            0 -> {
                val cam = (target as QrReadActivity).camera
                if (cam != null) {
                    cam.startPreview()
                }
            }
            else -> {
                if (holder == null) {
                    LogInstrumentation.e("e", "*** WARNING *** surfaceChanged() gave us a null surface!")
                } else {
                    val preview = Size(width, height)
                    val barcodeView2 = target as BarcodeView
                    // The surface size and the preview start are private to the library's CameraPreview.
                    surfaceSizeField.set(barcodeView2, preview)
                    CameraPreview::class.java.getDeclaredMethod("startPreviewIfReady")
                        .apply { isAccessible = true }.invoke(barcodeView2)
                }
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        when (mode) {
            0 -> {
                // Camera.open() opens the first back-facing camera and stores it on the activity
                // before the later steps read activity.camera.
                val cam = Camera.open()
                val activity = target as QrReadActivity
                activity.camera = cam
                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(0, cameraInfo)
                val rotation = activity.getWindowManager().getDefaultDisplay().getRotation()
                var degrees = 0
                when (rotation) {
                    0 -> degrees = 0
                    1 -> degrees = 90
                    2 -> degrees = 180
                    3 -> degrees = 270
                }
                // A front camera (facing 1) mirrors, so its sum is negated. For example, a front
                // camera with orientation 270 and rotation 1 (90) gives (360 - 0) % 360 = 0, and a
                // back camera with orientation 90 and rotation 0 gives 90.
                val result = if (cameraInfo.facing == 1) {
                    (360 - (cameraInfo.orientation + degrees) % 360) % 360
                } else {
                    (cameraInfo.orientation - degrees + 360) % 360
                }
                val camera = activity.camera
                if (camera != null) {
                    camera.setDisplayOrientation(result)
                }
                // A failure to bind the preview display is only printed, and the camera stays
                // open.
                try {
                    val cam2 = activity.camera
                    if (cam2 != null) {
                        cam2.setPreviewDisplay(holder)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                activity.cameraView.setOnTouchListener(ViewTouchListener(1, activity))
                val qrData = activity.qrData
                // If qrData is already set, the preview callback is attached now; otherwise
                // QrReadResultCallback attaches it once a read type is chosen.
                if (qrData != null) {
                    val cam3 = activity.camera
                    if (cam3 != null) {
                        cam3.setPreviewCallback(activity.focusCallback)
                    }
                }
            }
            else -> {}
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        when (mode) {
            0 -> {
                val activity = target as QrReadActivity
                activity.releaseCamera()
            }
            else -> {
                val barcodeView = target as BarcodeView
                // The recorded surface size is cleared; surfaceChanged sets it again for a new
                // surface.
                surfaceSizeField.set(barcodeView, null)
            }
        }
    }
}
