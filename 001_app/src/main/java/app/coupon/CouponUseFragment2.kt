/*
 * Shows a coupon as a top-anchored dialog with its code drawn as a QR image, used by swiping the
 * card sideways. ViewTouchListener does the swipe: it reads and writes this fragment's binding and
 * drag fields and calls useCoupon() on the view model. Closing is then driven by the view model's
 * LiveData: isCouponUsed true dismisses and runs onCloseCallback, and a non-null couponUseResult
 * dismisses and shows that text in a one-button alert. A missing session dismisses before any view
 * setup.
 */
package app.coupon

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.engagement.EventTracker
import app.ui.binding.CouponUseBaseBinding
import app.image.setOnSingleClickListener
import app.lifecycle.FragmentLifecycleObserver
import app.webview.ShowAlertCoroutine
import app.webview.ViewModelFragment
import app.webview.runLambda
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.datamatrix.encoder.SymbolShapeHint
import com.journeyapps.barcodescanner.BarcodeEncoder
import dagger.hilt.android.AndroidEntryPoint
import jp.co.lantera.ui.viewmodel.CouponUseViewModel
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CouponUseFragment2: HiltHomeFragment() {

    val viewModel: CouponUseViewModel by viewModels()

    override fun viewModel(): CouponUseViewModel = viewModel
    /**
     * Non-null only between onCreateView and onDestroyView; ViewTouchListener also dereferences
     * it, including from animation end actions.
     */
    internal var binding: CouponUseBaseBinding? = null

    internal var startPosition = -1F
    /**
     * Set by ViewTouchListener on ACTION_DOWN: the card's x at touch start and the finger's
     * distance from it, so the card follows the finger without jumping.
     */
    internal var initialX = 0f
    internal var dragOffset = 0f

    var onCloseCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back press and outside taps do not close the dialog; it closes through the explicit
        // dismiss() calls below.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CouponUseBaseBinding.inflate(
            inflater, container, false
        )
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun onStart() {
        super.onStart()

        // Full width, content height, pinned to the top edge, with a transparent background so
        // only the layout itself is visible.
        dialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = window.attributes.apply {
                gravity = Gravity.TOP
                y = 0
            }
            window.attributes = layoutParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dismisses before anything reads the coupon. getCoupon() below throws if it is null.
        if (viewModel.isSessionMissing()) {
            dismiss()
            return
        }

        super.onViewCreated(view, savedInstanceState)

        EventTracker.sendSimpleEvent("COUPON_USE")

        binding!!.lifecycleOwner = viewLifecycleOwner
        binding!!.viewModel = viewModel

        // The coupon's code is rendered at 117 × 117 with zero margin and a forced-square shape.
        binding!!.icon.setImageBitmap(
            BarcodeEncoder().encodeBitmap(
                viewModel.getCoupon().couponCode,
                BarcodeFormat.QR_CODE,
                117,
                117,
                mapOf(
                    EncodeHintType.MARGIN to 0,
                    EncodeHintType.DATA_MATRIX_SHAPE to SymbolShapeHint.FORCE_SQUARE
                )
            )
        )

        // Kind 0 makes the listener cast this fragment as the swipe target.
        binding!!.couponLayout.setOnTouchListener(ViewTouchListener(0, this))


        binding!!.closeButton.setOnSingleClickListener {
            AnalyticsTracker.trackEvent("COUPON_CANCEL", "TAP", "CancelButton")
            dismiss()
        }

        viewLifecycleOwner.lifecycle.addObserver(FragmentLifecycleObserver(2, this))

        viewModel.isCouponUsed.observe(viewLifecycleOwner) {
            if (it) {
                // Dismisses first, then lets the owner react through onCloseCallback.
                dismiss()
                onCloseCallback?.invoke()
            }
        }

        viewModel.couponUseResult.observe(viewLifecycleOwner) {
            if (it != null) {
                dismiss()
                // Runs in the view lifecycle scope; the result string becomes the alert message,
                // with an OK button, no title and no click listener.
                viewLifecycleOwner.lifecycleScope.launch {
                    showAlert(null, "OK", null, it)
                }
            }
        }
    }
}

/**
 * ボタン一つのアラート（ShowAlertCoroutine）を呼び出し元のコルーチンの中で出す。
 */
suspend fun ViewModelFragment.showAlert(
    title: String?,
    positiveLabel: String,
    listener: DialogInterface.OnClickListener?,
    message: String,
) = runLambda(ShowAlertCoroutine(this, title, positiveLabel, listener, message, null))
