/*
 * Shows the coupon-completed dialog inflated from dialog_completed_coupon and bound to a
 * CouponUseViewModel. The view model is created lazily through createViewModelLazy, with the
 * store, the creation extras and the factory all supplied by lambdas over one lazily resolved
 * owner, which is the fragment itself. The dialog cannot be cancelled by a back press or an
 * outside tap. In this code it is dismissed by its two buttons or when the session is missing, and
 * each dismissal runs dismissCallback.
 */
package app.coupon

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.analytics.AnalyticsTracker
import app.engagement.EventTracker
import app.exception.ActionLambda
import app.image.setOnSingleClickListener
import app.startup.ViewModelOwnerLambda
import app.ui.binding.CouponUseBinding
import app.ui.binding.CouponUseBindingImpl
import jp.co.lantera.BR
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.CouponUseViewModel

class CouponUseFragment : HiltFragment() {

    private val ownerLambda = { this }

    private val lazyOwner = lazy(LazyThreadSafetyMode.NONE) { ownerLambda() }

    @Suppress("UNCHECKED_CAST")
    private val viewModelLazy: Lazy<CouponUseViewModel> = createViewModelLazy(
        CouponUseViewModel::class,
        ViewModelOwnerLambda(lazyOwner, 6) as () -> ViewModelStore,
        ViewModelOwnerLambda(lazyOwner, 7) as () -> CreationExtras,
        ActionLambda(this, 9, lazyOwner) as () -> ViewModelProvider.Factory
    )

    private var binding: CouponUseBinding? = null
    /**
     * Invoked with no argument from onDismiss; its return value is discarded.
     */
    var dismissCallback: CouponListSsLambda? = null

    override fun viewModel() = viewModelLazy.value

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        isCancelable = false
        this.dialog?.setCancelable(false)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ): View? {
        val fragmentCouponUseBinding: CouponUseBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.dialog_completed_coupon,
            viewGroup,
            false
        )
        this.binding = fragmentCouponUseBinding
        return fragmentCouponUseBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the destroyed view hierarchy is not kept alive through the binding
        // between onDestroyView and any later onCreateView.
        this.binding = null
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        val ssLambda = this.dismissCallback
        ssLambda?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and a height fitted to
        // the content; the transparent window background lets the layout's own background show.
        this.dialog?.window?.setLayout(-1, -2)
        this.dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // This check runs before super and before any use of the binding, so a missing session
        // dismisses at once and none of the tracking or listeners below run.
        if (viewModel().isSessionMissing()) {
            dismiss()
            return
        }
        super.onViewCreated(view, bundle)
        EventTracker.sendSimpleEvent("COUPON_COMPLETE")
        binding!!.setLifecycleOwner(this.viewLifecycleOwner)
        // Bind the view model through the binding's setter, which marks it dirty and rebinds
        val bindingImpl = binding!! as CouponUseBindingImpl
        bindingImpl.setVariable(BR.viewModel, viewModelLazy.value)
        binding!!.completedButton.setOnSingleClickListener {
            AnalyticsTracker.trackEvent("COUPON_COMPLETE", "TAP", "CouponCompleteButton")
            dismiss()
        }
        binding!!.closeButton.setOnSingleClickListener {
            AnalyticsTracker.trackEvent("COUPON_CANCEL", "TAP", "CouponCancelButton")
            dismiss()
        }
    }
}
