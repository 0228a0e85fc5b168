/*
 * Lists coupons inside a parent fragment and routes taps either to a detail screen or to a use
 * dialog. The list view model and MySSViewModel are both scoped to the parent fragment, so this
 * list shares their state with the detail screen and with other siblings that use the same owner.
 * After a login check that may redirect before any setup, it configures the shared toolbar. It
 * then wires a CouponAdapter that starts empty and is refilled whenever couponDataList emits, and
 * calls fetchData. navToCouponDetail navigates to couponDetailFragment, and navToCouponUse opens
 * CouponUseFragment2, whose close callback fetches the list again.
 */
package jp.co.lantera.ui.view.coupon

import app.engagement.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.coupon2.CouponAdapter
import app.coupon.CouponItemSelectHandler
import app.coupon.CouponListFragmentBase
import app.coupon.CouponUseFragment2
import app.ui.binding.CouponListBinding
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.CouponListViewModel
import jp.co.lantera.ui.viewmodel.MySSViewModel
import app.api.model.Coupon
import app.ui.binding.IncludeToolbarBinding
import app.image.setOnSingleClickListener

/**
 * クーポン一覧画面
 */
class CouponListFragment : CouponListFragmentBase() {

    val viewModel: CouponListViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    override fun viewModel(): CouponListViewModel = viewModel

    /** ハンドラ（app.coupon）が読む一覧のビューモデル */
    val listViewModel: CouponListViewModel get() = viewModel

    /**
     * Held as the Lazy returned by viewModels rather than delegated, so it is resolved through
     * value when the binding is set up. Resolving it requires the parent fragment to be attached.
     */
    val mySSViewModel = viewModels<MySSViewModel>(
        ownerProducer = { requireParentFragment() }
    )

    private var binding: CouponListBinding? = null

    companion object {
        // クーポン使用ダイアログを表示する
        @JvmStatic
        fun showCouponUseDialog(parent: CouponListFragment, uuid: String) {
            val tag = "CouponUseDialogFragment"
            // The tag check stops a second dialog from opening if navToCouponUse fires again while
            // one is shown. The dialog is added to the parent's fragment manager, which is the
            // same manager searched here.
            if (parent.parentFragmentManager.findFragmentByTag(tag) == null) {
                val bundle = Bundle()
                bundle.putString("uuid", uuid)
                CouponUseFragment2().apply {
                    arguments = bundle
                    // Fetching again on close makes couponDataList emit, so the list observer
                    // refills the adapter with the freshly fetched data.
                    onCloseCallback = {
                        parent.viewModel.fetchData()
                    }
                }.show(parent.parentFragmentManager, tag)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = CouponListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Checked before super.onViewCreated so that a redirect to givenAccountFragment skips the
        // toolbar, the adapter and the observers entirely.
        if (viewModel.goLogin()) {
            findNavController().popBackStack(R.id.givenAccountFragment, false)
            findNavController().navigate(R.id.givenAccountFragment, null, null)
            return
        }

        super.onViewCreated(view, savedInstanceState)
        EventTracker.screenView("COUPON_LIST")

        val toolBar = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.layout_tool_bar))
        toolBar.backIcon.isVisible = true
        toolBar.toolbarHint.isVisible = true
        toolBar.buttonBar.isVisible = true
        toolBar.toolbarBeaconStatus.isVisible = false
        toolBar.toolbarUpper.isVisible = false
        toolBar.backIcon.setOnSingleClickListener {
            findNavController().popBackStack()
        }
        toolBar.toolbarHint.text = getText(R.string.title_coupon_confirm)

        binding!!.includeList.ssSelectView.setOnSingleClickListener {
            // Pops back to mapSearchFragment with inclusive set to false, so map search stays on
            // the stack and becomes the visible screen.
            findNavController().popBackStack(R.id.mapSearchFragment, false)
        }

        binding!!.let { bd ->
            bd.lifecycleOwner = viewLifecycleOwner
            bd.vm = viewModel
            bd.mySS = mySSViewModel.value

            // The adapter starts with no rows. It receives two separate CouponItemSelectHandler
            // instances, built from this fragment with the indexes 0 and 1.
            val adapter = CouponAdapter(
                emptyArray<Coupon>(),
                CouponItemSelectHandler(this, 0),
                CouponItemSelectHandler(this, 1)
            )
            bd.list.layoutManager = LinearLayoutManager(requireContext())
            bd.list.adapter = adapter

            // Called before the observers are attached. LiveData delivers its latest value when an
            // observer becomes active, so data that arrives first still reaches the adapter.
            viewModel.fetchData()

            viewModel.couponDataList.observe(viewLifecycleOwner, { value ->
                adapter.updateList(value.toTypedArray())
            })

            viewModel.navToCouponDetail.observe(viewLifecycleOwner, {
                findNavController().navigate(R.id.couponDetailFragment)
            })
            viewModel.navToCouponUse.observe(viewLifecycleOwner, {
                // it is the String sent through navToCouponUse, passed on as the dialog's uuid
                // argument.
                showCouponUseDialog(this, it)
            })
        }
    }
}
