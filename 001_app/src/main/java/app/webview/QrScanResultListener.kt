package app.webview

import android.Manifest
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.co.lantera.ui.view.qr.QrReadActivity

/**
 * mode is fixed at creation: 0 reads a permission map, 1 reads an ActivityResult, and any other
 * value reads a single permission Boolean.
 */
class QrScanResultListener(private val owner: BaseWebFragment, private val mode: Int) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (mode) {
            0 -> {
                val m = result as Map<*, *>
                // Navigation runs only when fine location is granted; a missing key or a denial
                // does nothing.
                if (m[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                    owner.navigator?.invoke()
                }
            }

            1 -> {
                val activityResult = result as ActivityResult
                // Only results carrying "qrAPIData" reach qrCallback; a result without data or
                // without that extra is ignored.
                activityResult.data?.takeIf { it.hasExtra("qrAPIData") }?.let {
                    owner.qrCallback?.invoke(it.getStringExtra("qrAPIData")!!)
                }
            }

            else -> {
                if (result as Boolean) {
                    val intent = Intent(owner.requireContext(), QrReadActivity::class.java)
                    owner.qrLauncher.launch(intent)
                } else {
                    LogInstrumentation.e(owner::class.java.name, "Camera permission denied")
                }
            }
        }
    }
}
