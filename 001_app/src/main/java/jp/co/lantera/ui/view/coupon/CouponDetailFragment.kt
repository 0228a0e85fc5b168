/*
 * Shows the detail of one coupon inside a parent fragment and shares CouponDetailViewModel with
 * that parent, so the coupon and the navigation events come from the same instance. When the view
 * is created, it first checks whether login is needed. If so, it redirects to givenAccountFragment
 * before doing any setup. Otherwise it configures the toolbar shared by the activity, binds the
 * layout to the view model and starts fetchData. It pops itself off the back stack when
 * navToCouponUse fires.
 */
package jp.co.lantera.ui.view.coupon

import app.engagement.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.coupon.CouponDetailFragmentBase
import app.ui.binding.CouponDetailBindingImpl
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.CouponDetailViewModel
import app.ui.binding.IncludeToolbarBinding
import app.image.setOnSingleClickListener

/**
 * クーポン詳細画面
 */
class CouponDetailFragment : CouponDetailFragmentBase() {

    /**
     * The view model is scoped to the parent fragment, so sibling fragments that use the same
     * owner get the same instance. requireParentFragment throws if this fragment has no parent.
     */
    val viewModel: CouponDetailViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    override fun viewModel(): CouponDetailViewModel = viewModel

    private var binding: CouponDetailBindingImpl? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with attachToParent set to false, because the fragment system adds the returned
        // root to the container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_detail_coupon, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs before super.onViewCreated so that a redirect skips all setup. popBackStack
        // does nothing when givenAccountFragment is not on the stack, so the navigate call still
        // opens it.
        if (viewModel.goLogin()) {
            findNavController().popBackStack(R.id.givenAccountFragment, false)
            findNavController().navigate(R.id.givenAccountFragment, null, null)
            return
        }

        super.onViewCreated(view, savedInstanceState)
        EventTracker.screenView("COUPON_DETAIL")

        // The toolbar belongs to the activity and is shared between screens. Each element's
        // visibility is therefore set here explicitly instead of relying on what the previous
        // screen left.
        val toolBar = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.layout_tool_bar))
        toolBar.backIcon.isVisible = true
        toolBar.toolbarHint.isVisible = true
        toolBar.buttonBar.isVisible = true
        toolBar.toolbarBeaconStatus.isVisible = false
        toolBar.toolbarUpper.isVisible = false
        toolBar.backIcon.setOnSingleClickListener {
            findNavController().popBackStack()
        }
        // currentCoupon must already hold a value when this screen opens; a null value throws here.
        toolBar.toolbarHint.text = viewModel.couponRepository.currentCoupon.value!!.name
        // lifecycleOwner is set before vm so that LiveData expressions in the layout follow the
        // view's lifecycle.
        binding!!.let { bd ->
            bd.lifecycleOwner = viewLifecycleOwner
            bd.vm = viewModel
            viewModel.fetchData()
        }

        viewModel.navToCouponUse.observe(viewLifecycleOwner,
            {
                findNavController().popBackStack()
            }
        )
    }
}
