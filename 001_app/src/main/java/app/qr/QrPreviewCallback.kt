package app.qr

import android.hardware.Camera
import app.work.WorkSpecUtils
import app.dispatch2.DispatchRunnable
import app.core.DataHolder
import f4.a_2
import P3.j
import W3.f_2
import jp.co.lantera.ui.view.qr.QrReadActivity

class QrPreviewCallback(private val activity: QrReadActivity) : Camera.PreviewCallback {

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val captured = activity
        if (captured.qrData != null) {
            WorkSpecUtils.execute {
                // tryAcquire skips a frame while another is still being decoded, so frames never
                // queue up on the executor.
                if (captured.semaphore.tryAcquire()) {
                    try {
                        try {
                            val width = camera.parameters.previewSize.width
                            val height = camera.parameters.previewSize.height
                            val cropped = j(data, width, height, 0, 0, width, height)
                            val binarized = DataHolder(f_2(cropped))
                            val barcodes = a_2().c(binarized)
                            for (code in barcodes) {
                                val current = captured.qrData!!
                                // A null from classify means the code is not counted and no
                                // progress update is posted.
                                val codeId = current.classify(code)
                                if (codeId != null) {
                                    captured.runOnUiThread(DispatchRunnable(captured, 9, codeId))
                                    // The camera is released and the timeout cancelled before
                                    // fetching, so no further frames or timeout notice follow. The
                                    // break skips the remaining codes.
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
                        // Release happens in finally so a failed decode does not block every later
                        // frame.
                        captured.semaphore.release()
                    }
                }
            }
        }
    }
}
