package app.coupon

import P3.d_2
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.barcode.EncodingFactory
import app.engagement.EventTracker
import app.lifecycle.FragmentLifecycleObserver
import app.ui.binding.CouponUseBaseBinding
import app.view.setOnSingleClickListener
import c4.a_2
import dagger.hilt.android.AndroidEntryPoint
import jp.co.lantera.ui.viewmodel.CouponUseViewModel
import kotlinx.coroutines.launch

/**
 * Dialog showing the coupon's code. A horizontal swipe uses the coupon, and the close button
 * dismisses the dialog.
 */
@AndroidEntryPoint
class CouponUseFragment2: HiltHomeFragment() {

    override val viewModel: CouponUseViewModel by viewModels()
    internal var binding: CouponUseBaseBinding? = null

    internal var startPosition = -1F
    internal var initialX = 0f
    internal var dragOffset = 0f

    var onCloseCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps cannot dismiss it. Only the close button, a use, a result
        // or a missing session do.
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

        // Any binding!! after this point throws.
        binding = null
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // The dialog is full width, wraps its content and is pinned to the top edge.
            val layoutParams = window.attributes.apply {
                gravity = Gravity.TOP
                y = 0
            }
            window.attributes = layoutParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Dismisses before anything reads the coupon. The coupon.value!! below throws if it is
        // null.
        if (viewModel.isSessionMissing) {
            dismiss()
            return
        }

        super.onViewCreated(view, savedInstanceState)

        EventTracker.sendSimpleEvent("COUPON_USE")

        binding!!.lifecycleOwner = viewLifecycleOwner
        binding!!.viewModel = viewModel

        // The coupon's qrCode is rendered at 117 × 117 with zero margin and a forced-square shape.
        binding!!.icon.setImageBitmap(
            EncodingFactory.createBarcode(
                viewModel.couponState.coupon.value!!.qrCode,
                117,
                117,
                mapOf(
                    d_2.MARGIN to 0,
                    d_2.DATA_MATRIX_SHAPE to a_2.FORCE_SQUARE
                )
            )
        )

        // kind 0 selects the swipe branch, which writes initialX and dragOffset.
        binding!!.couponLayout.setOnTouchListener(ViewTouchListener(0, this))


        binding!!.closeButton.setOnSingleClickListener {
            AnalyticsTracker.trackEvent("COUPON_CANCEL", "TAP", "CancelButton")
            dismiss()
        }

        viewLifecycleOwner.lifecycle.addObserver(FragmentLifecycleObserver(2, this))

        viewModel.isCouponUsed.observe(viewLifecycleOwner) {
            if (it) {
                dismiss()
                onCloseCallback?.invoke()
            }
        }

        viewModel.couponUseResult.observe(viewLifecycleOwner) {
            // Any non-null result closes the dialog and is passed to showAlert.
            if (it != null) {
                dismiss()
                viewLifecycleOwner.lifecycleScope.launch {
                    showAlert(null, "OK", null, it)
                }
            }
        }
    }
}
