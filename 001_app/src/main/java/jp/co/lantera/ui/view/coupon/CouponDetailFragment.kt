package jp.co.lantera.ui.view.coupon

import app.engagement.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.coupon.CouponDetailFragmentBase
import databinding.CouponDetailBinding
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.CouponDetailViewModel
import app.ui.binding.IncludeToolbarBinding
import util.setOnSingleClickListener

/**
 * クーポン詳細画面
 */
class CouponDetailFragment : CouponDetailFragmentBase() {

    /**
     * Scoped to the parent fragment, so this state is shared with the parent's other children.
     */
    override val viewModel: CouponDetailViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    private var binding: CouponDetailBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The base class's view is discarded; this binding's root becomes the content.
        binding = CouponDetailBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When login is required, this pops back to the account screen and navigates to it. It
        // returns before the base setup and screen-view event run.
        if (viewModel.goLogin()) {
            findNavController().popBackStack(R.id.givenAccountFragment, false, false)
            findNavController().navigate(R.id.givenAccountFragment, null, null)
            return
        }

        super.onViewCreated(view, savedInstanceState)
        EventTracker.screenView("COUPON_DETAIL")

        // The toolbar belongs to the activity and is shared by screens, so every flag is set here
        // explicitly.
        val toolBar = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.layout_tool_bar))
        toolBar.backIcon.isVisible = true
        toolBar.toolbarHint.isVisible = true
        toolBar.buttonBar.isVisible = true
        toolBar.toolbarBeaconStatus.isVisible = false
        toolBar.toolbarUpper.isVisible = false
        toolBar.backIcon.setOnSingleClickListener {
            findNavController().popBackStack()
        }
        // couponData must already hold a value when this screen opens; a null value throws here.
        toolBar.toolbarHint.text = viewModel.couponHolder.couponData.value!!.title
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
