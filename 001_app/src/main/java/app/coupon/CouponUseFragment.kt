package app.coupon

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.i0_2
import app.analytics.AnalyticsTracker
import app.callbacks2.ViewModelAccessor
import app.databinding.DataBindingBase
import app.engagement.EventTracker
import app.exception.ActionLambda
import app.lifecycle.ViewModelOwnerLambda
import app.ui.binding.CouponUseBinding
import app.ui.binding.CouponUseBindingImpl
import app.util.setOnSingleClickListener
import jp.co.lantera.ui.viewmodel.CouponUseViewModel

class CouponUseFragment : HiltFragment() {

    private val ownerLambda = ViewModelOwnerLambda(6, this)

    /**
     * Created on first access without locking (LazyThreadSafetyMode.NONE), so it must only be read
     * from one thread.
     */
    private val lazyOwner = lazy(LazyThreadSafetyMode.NONE, ViewModelOwnerLambda(7, ownerLambda))

    private val viewModelLazy: i0_2 = android.support.v4.media.session.a_2.p(
        this,
        CouponUseViewModel::class,
        ViewModelAccessor(lazyOwner, 6),
        ViewModelAccessor(lazyOwner, 7),
        ActionLambda(this, 9, lazyOwner)
    )

    private var binding: CouponUseBinding? = null
    var dismissCallback: CouponListSsLambda? = null

    override fun getViewModel() = viewModelLazy.value as CouponUseViewModel

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this.g = false
        // With cancelable off, back presses and outside taps cannot close the dialog.
        this.dialog?.setCancelable(false)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ): View? {
        val fragmentCouponUseBinding: CouponUseBinding = DataBindingBase.inflateBinding(
            layoutInflater,
            2131558485,
            viewGroup,
            false,
            null
        ) as CouponUseBinding
        this.binding = fragmentCouponUseBinding
        return fragmentCouponUseBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, every binding!! below would throw, so view work must stay between
        // onCreateView and onDestroyView.
        this.binding = null
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        val ssLambda = this.dismissCallback
        // Read once into a local; a null callback simply skips.
        ssLambda?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog spans the full width and its
        // height fits the content.
        this.dialog?.window?.setLayout(-1, -2)
        this.dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // With no session the dialog closes before super.onViewCreated, so no completion event is
        // sent and no binding is set up.
        if (viewModel.isSessionMissing()) {
            i(false, false)
            return
        }
        super.onViewCreated(view, bundle)
        EventTracker.sendSimpleEvent("COUPON_COMPLETE")
        binding!!.setLifecycleOwner(this.viewLifecycleOwner)
        // Bind the view model and mark it dirty so the layout rebinds
        val bindingImpl = binding!! as CouponUseBindingImpl
        bindingImpl.viewModel = viewModelLazy.value as CouponUseViewModel
        // The flag is changed only while holding bindingImpl's lock.
        synchronized(bindingImpl) {
            bindingImpl.dirtyFlags = bindingImpl.dirtyFlags or 1L
        }
        bindingImpl.notifyPropertyChanged(9)
        bindingImpl.requestRebind()
        // Both buttons close the dialog the same way and differ only in the analytics event they
        // send.
        binding!!.completedButton.setOnSingleClickListener {
            AnalyticsTracker.trackEvent("COUPON_COMPLETE", "TAP", "CouponCompleteButton")
            i(false, false)
        }
        binding!!.closeButton.setOnSingleClickListener {
            AnalyticsTracker.trackEvent("COUPON_CANCEL", "TAP", "CouponCancelButton")
            i(false, false)
        }
    }
}
