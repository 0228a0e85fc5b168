/*
 * Decodes camera preview frames for QrReadActivity on background threads and feeds each QR code it
 * finds into the activity's qrData. Each frame starts a new thread, but a thread decodes only if
 * it gets a permit from the activity's semaphore, so frames that find no free permit are dropped.
 * Once qrData reports complete, the camera is released, the timeout is cancelled and fetchQrData
 * is called.
 */
package app.qr

import android.hardware.Camera
import app.dispatch2.DispatchRunnable
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import kotlin.concurrent.thread
import jp.co.lantera.ui.view.qr.QrReadActivity

class QrPreviewCallback(private val activity: QrReadActivity) : Camera.PreviewCallback {

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val captured = activity
        // No thread is started until qrData is set, so frames that arrive earlier are ignored.
        if (captured.qrData != null) {
            thread {
                if (captured.semaphore.tryAcquire()) {
                    try {
                        try {
                            val width = camera.parameters.previewSize.width
                            val height = camera.parameters.previewSize.height
                            // The crop rectangle spans the full preview size, so the whole frame
                            // is scanned.
                            val cropped = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
                            val binarized = BinaryBitmap(HybridBinarizer(cropped))
                            val barcodes = QRCodeMultiReader().decodeMultiple(binarized)
                            for (code in barcodes) {
                                val current = captured.qrData!!
                                // classify returns null for codes it does not accept. Otherwise
                                // its id is posted to the UI thread through DispatchRunnable.
                                val codeId = current.classify(code)
                                if (codeId != null) {
                                    captured.runOnUiThread(DispatchRunnable(captured, 9, codeId))
                                    if (captured.qrData!!.isComplete()) {
                                        captured.releaseCamera()
                                        captured.cancelTimeout()
                                        QrReadActivity.fetchQrData(captured)
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } finally {
                        // The permit is released in finally, so a decode that throws does not
                        // block later frames.
                        captured.semaphore.release()
                    }
                }
            }
        }
    }
}
