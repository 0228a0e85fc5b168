/*
 * Offers five buttons on a QR reading choice screen and provides setResultAndFinish as the static
 * exit that returns a chosen ReadMode. onCreate binds the layout, measures the window height in dp
 * and, on short screens, swaps the image's layout params for ones with no top margin. Each button
 * gets its own QRSelectClickHandler carrying this activity and a distinct integer from 0 to 4, so
 * one handler class serves every button and tells them apart only by that number.
 */
package jp.co.lantera.ui.view.qr

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.databinding.ActivityNotificationDetailBinding
import app.image.setOnSingleClickListener
import app.qr.QRSelectClickHandler
import app.qr.ReadMode
import androidx.viewbinding.ViewBindings
import android.view.View
import jp.co.lantera.R
import app.webview.BaseActivity

class QRReadSelectActivity : BaseActivity() {
    lateinit var binding: ActivityNotificationDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned exactly once, in one of the two branches below; it holds the height in dp, not
        // pixels.
        val displayHeight: Float

        super.onCreate(savedInstanceState)
        // Bind the layout's views; a missing view is a fatal layout error
        val root = this.layoutInflater.inflate(R.layout.activity_qr_read_select, null, false)
        val cancelButton = ViewBindings.findChildViewById<View>(root, R.id.cancelButton) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.cancelButton))
        val imageView = ViewBindings.findChildViewById<View>(root, R.id.imageView) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.imageView))
        val lightButton = ViewBindings.findChildViewById<View>(root, R.id.lightButton) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.lightButton))
        val lightElectricButton = ViewBindings.findChildViewById<View>(root, R.id.lightElectricButton) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.lightElectricButton))
        val normalButton = ViewBindings.findChildViewById<View>(root, R.id.normalButton) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.normalButton))
        val normalElectricButton = ViewBindings.findChildViewById<View>(root, R.id.normalElectricButton) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.normalElectricButton))
        // Checked only so a layout without the title fails early; the view is not stored.
        ViewBindings.findChildViewById<View>(root, R.id.title_layout) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.title_layout))
        val root1 = root as RelativeLayout
        this.binding = ActivityNotificationDetailBinding(
            root1, cancelButton, imageView, lightButton, lightElectricButton, normalButton,
            normalElectricButton
        )

        // Screen height in dp, used to drop the image's top margin on short screens
        val windowManager = this.getWindowManager()
        // From API 30 the current window bounds are used, while older versions read the default
        // display's metrics; both divide pixels by density, so 1920 px at density 3.0 gives 640
        // dp.
        if (Build.VERSION.SDK_INT >= 30) {
            val bounds = windowManager.getCurrentWindowMetrics().getBounds()
            val density = this.getResources().getDisplayMetrics().density.toFloat()
            bounds.width()
            displayHeight = bounds.height().toFloat() / density
        } else {
            val metrics = DisplayMetrics()
            windowManager.getDefaultDisplay().getMetrics(metrics)
            val density = metrics.density
            displayHeight = metrics.heightPixels.toFloat() / density
        }

        // The layout is shown before the margin change, and that change is made on the view
        // already in place.
        setContentView(this.binding.root)

        // Below 700 dp the margin is removed, so the 640 dp example takes this branch. The new
        // params are WRAP_CONTENT in both directions, replacing any other settings the image had
        // in its old params.
        if (displayHeight < 700f) {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 0
            }
            binding.image.layoutParams = params
        }

        // normalButton
        val binding = this.binding
        val normalBtn = binding.normalButton
        // Value 0; the buttons below use 1, 2, 3 and 4, and these numbers are the only thing that
        // differs between the five handlers.
        normalBtn.setOnSingleClickListener(QRSelectClickHandler(this, 0))

        // normalElectricButton
        val binding2 = this.binding
        val normalElectricBtn = binding2.normalElectricButton
        normalElectricBtn.setOnSingleClickListener(QRSelectClickHandler(this, 1))

        // lightButton
        val binding3 = this.binding
        val lightBtn = binding3.lightButton
        lightBtn.setOnSingleClickListener(QRSelectClickHandler(this, 2))

        // lightElectricButton
        val binding4 = this.binding
        val lightElectricBtn = binding4.lightElectricButton
        lightElectricBtn.setOnSingleClickListener(QRSelectClickHandler(this, 3))

        // cancelButton
        val binding5 = this.binding
        val cancelBtn = binding5.cancelButton
        cancelBtn.setOnSingleClickListener(QRSelectClickHandler(this, 4))
    }

    companion object {
        @JvmStatic
        fun setResultAndFinish(activity: QRReadSelectActivity, selectType: ReadMode) {
            val intent = Intent(activity, QrReadActivity::class.java)
            intent.putExtra("qrReadSelect", selectType)

            activity.setResult(0x321, intent)
            activity.finish()
        }
    }
}
