/*
 * Runs the camera QR scan screen: onCreate binds the scanner layout, sends one of two tracking
 * events and registers two result launchers, and onResume either asks for the camera permission or
 * attaches a surface callback to the preview SurfaceView. A 30 second timeout is posted on a
 * resume when none is pending and the scan has not finished. onPause removes it and releases the
 * camera, except while firstRun is still true. fetchQrData builds a work request from qrData and
 * runs it with an ActionLambda as its callback.
 */
package jp.co.lantera.ui.view.qr

import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.SurfaceView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import app.callbacks.LambdaDispatcher
import app.core.SpacerViewHolder
import app.engagement.AppPreferences
import app.engagement.EventTracker
import app.image.setOnSingleClickListener
import app.mainthread.ActionLambda
import app.qr.QrPreviewCallback
import app.qr.QrReadResultCallback
import app.qr.QrReadStartRunnable
import app.qr.QrSurfaceCallback
import app.qr.ReadMode
import app.qr.ScanStateHolder
import app.util.AppUtils
import app.webview.BaseActivity
import app.webview.ViewAttachRunnable
import app.work.WorkRequestBuilder
import java.util.concurrent.Semaphore
import jp.co.lantera.R
import kotlin.jvm.internal.Ref

class QrReadActivity : BaseActivity() {

    /**
     * While true, onPause keeps the timeout and releaseCamera only clears this flag.
     */
    var firstRun = true
    var readType: ReadMode? = null
    var camera: Camera? = null
    lateinit var selectActivityResultLauncher: ActivityResultLauncher<Intent>
    lateinit var readEndActivityResultLauncher: ActivityResultLauncher<Intent>
    lateinit var cameraView: SurfaceView
    lateinit var binding: SpacerViewHolder
    /**
     * Must hold non-null data before fetchQrData runs, which unwraps both it and its data with !!.
     */
    var qrData: ScanStateHolder? = null

    /**
     * Non-null only while a timeout is posted: onResume sets it and cancelTimeout clears it.
     */
    var timeoutHandler: Handler? = null
    /**
     * Once true, onResume no longer posts a new timeout.
     */
    var scanFinished = false

    /**
     * Filled in onCreate: indexes 0 to 4 are progress1 to progress5, and 5 to 7 are noProgress1 to
     * noProgress3.
     */
    lateinit var progressArray: Array<ImageView>
    /**
     * One permit, so at most one caller holds it at a time.
     */
    lateinit var semaphore: Semaphore

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Bind the layout's views; a missing view is a fatal layout error
        val root = this.layoutInflater.inflate(R.layout.activity_qr_reader, null, false)
        val backButton = ViewBindings.findChildViewById<View>(root, R.id.backButton) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.backButton))
        val barcodeView = ViewBindings.findChildViewById<View>(root, R.id.barcodeView) as SurfaceView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.barcodeView))
        val title = ViewBindings.findChildViewById<View>(root, R.id.description) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.description))
        ViewBindings.findChildViewById<View>(root, R.id.frameView)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.frameView))
        ViewBindings.findChildViewById<View>(root, R.id.headerLayout) as RelativeLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.headerLayout))
        val noProgress1 = ViewBindings.findChildViewById<View>(root, R.id.noProgress1) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.noProgress1))
        val noProgress2 = ViewBindings.findChildViewById<View>(root, R.id.noProgress2) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.noProgress2))
        val noProgress3 = ViewBindings.findChildViewById<View>(root, R.id.noProgress3) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.noProgress3))
        ViewBindings.findChildViewById<View>(root, R.id.overlayLayout) as RelativeLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.overlayLayout))
        val root1 = root as RelativeLayout
        val progress1 = ViewBindings.findChildViewById<View>(root, R.id.progress1) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progress1))
        val progress2 = ViewBindings.findChildViewById<View>(root, R.id.progress2) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progress2))
        val progress3 = ViewBindings.findChildViewById<View>(root, R.id.progress3) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progress3))
        val progress4 = ViewBindings.findChildViewById<View>(root, R.id.progress4) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progress4))
        val progress5 = ViewBindings.findChildViewById<View>(root, R.id.progress5) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progress5))
        val spacer = ViewBindings.findChildViewById<View>(root, R.id.progressLayout) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.progressLayout))
        ViewBindings.findChildViewById<View>(root, R.id.cameraNote) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.cameraNote))
        this.binding = SpacerViewHolder(
            root1,
            backButton,
            barcodeView,
            title,
            noProgress1,
            noProgress2,
            noProgress3,
            root1,
            progress1,
            progress2,
            progress3,
            progress4,
            progress5,
            spacer
        )

        // The stored flag picks which single event name is sent when this screen is created.
        if (AppPreferences.getBoolean("registCarInspectionCertificate")) {
            EventTracker.sendSimpleEvent("CAR_QR")
        } else {
            EventTracker.sendSimpleEvent("SHAKEN_QRCAMERA")
        }

        this.semaphore = Semaphore(1)
        setContentView(this.binding.root)
        this.container = this.binding.frame
        this.cameraView = this.binding.barcodeView

        // back_button
        val binding1 = this.binding
        val backBtn = binding1.backButton
        // Each click creates a new LambdaDispatcher with the value 15 and passes it the clicked
        // view.
        backBtn.setOnSingleClickListener { LambdaDispatcher(15, this)(it) }

        this.progressArray = arrayOf(
            this.binding.progress1,
            this.binding.progress2,
            this.binding.progress3,
            this.binding.progress4,
            this.binding.progress5,
            this.binding.noProgress1,
            this.binding.noProgress2,
            this.binding.noProgress3
        )

        // Both launchers are registered in onCreate, before the activity starts, as the activity
        // result API requires; the two QrReadResultCallbacks differ only in their 0 and 1 values.
        this.selectActivityResultLauncher =
            this.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), QrReadResultCallback(this, 0))
        this.readEndActivityResultLauncher =
            this.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), QrReadResultCallback(this, 1))

        // On recreation from saved state the start runnable is not posted again.
        if (savedInstanceState == null) {
            this.runOnUiThread(QrReadStartRunnable(this, 0))
        }
    }

    fun releaseCamera() {
        // The first call consumes firstRun and returns without touching the camera. Later calls
        // detach the preview callback, stop the preview and release the camera, then drop the
        // reference so a second call does nothing.
        if (firstRun) {
            firstRun = false
            return
        }
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    // 読み取り結果の画面を開いたら読み込み中の表示を外す
    fun finishReading() = hideOverlay()

    fun cancelTimeout() {
        // Removes the same timeoutRunnable instance that onResume posted; clearing the handler
        // lets the next onResume post a fresh timeout.
        timeoutHandler?.removeCallbacks(timeoutRunnable)
        timeoutHandler = null
    }

    override fun onPause() {
        super.onPause()
        // Checked before releaseCamera, which may flip firstRun, so a pause that finds firstRun
        // true leaves the timeout posted.
        if (!firstRun) cancelTimeout()
        releaseCamera()
    }

    /**
     * The single instance used by both postDelayed and removeCallbacks, so removal always matches
     * what was posted.
     */
    val timeoutRunnable = QrReadStartRunnable(this, 1)

    companion object {
        @JvmStatic
        fun fetchQrData(activity: QrReadActivity) {
            val result = Ref.BooleanRef()
            // Counted before the work starts; if no overlay is attached yet, a ViewAttachRunnable
            // with the value 1 is posted to the UI thread.
            activity.pendingCount++
            if (activity.overlay == null) {
                activity.runOnUiThread(ViewAttachRunnable(activity, 1))
            }
            // Built with the application context; qrData and its data are force-unwrapped and
            // throw if either is null.
            val builder = WorkRequestBuilder(
                activity.getApplicationContext(),
                activity.qrData!!.type,
                activity.qrData!!.getData()!!
            )
            // result is a fresh BooleanRef shared with the ActionLambda (value 13) that is passed
            // to the executor as its callback.
            AppUtils.execute(builder, ActionLambda(activity, 13, result)::invoke)
        }

        @JvmStatic
        fun hasDigitAfterMarker(text: String, marker: String): Boolean {
            if (text.contains(marker)) {
                val idx = text.indexOf(marker)
                val digit = text.substring(idx + 1, idx + 2)
                // partition splits the one-character array into digits and the rest; a non-empty
                // first list means that character is a digit.
                val matchResult = digit.toCharArray().partition { it.isDigit() }
                return matchResult.first.isNotEmpty()
            }
            return false
        }
    }

    val focusCallback = QrPreviewCallback(this)

    /**
     * Added to the preview surface holder in onResume once the camera permission is held.
     */
    val surfaceCallback = QrSurfaceCallback(this, 0)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1 is the request code onResume uses when asking for the camera permission.
        if (requestCode == 1) {
            // grantResults can be empty if the request was interrupted, so the size is checked
            // before the first entry is read.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Restart this activity without animation now that the camera may be used
                val bundle = ActivityOptions.makeCustomAnimation(this, 0, 0).toBundle()
                intent.addFlags(0x10000)
                finish()
                startActivity(intent, bundle)
            } else {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Without the permission the request is made and no surface callback is added on this
        // resume; the grant path restarts the activity, which adds it on its next resume.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.CAMERA"), 1)
        } else {
            this.cameraView.holder.addCallback(surfaceCallback)
        }

        if (timeoutHandler == null && !scanFinished) {
            // 30000 ms is 30 seconds; the no-argument Handler uses the looper of the thread
            // calling onResume.
            val handler = Handler()
            timeoutHandler = handler.apply {
                postDelayed(timeoutRunnable, 30000)
            }
        }
    }

}
