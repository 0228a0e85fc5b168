/*
 * Shows a fuel coupon screen from a view-bound layout and keeps it in step with the shared
 * activity toolbar. The binding is created in onCreateView, used throughout onViewCreated and
 * cleared when the view lifecycle ends. If the view model reports no session, setup stops early
 * and the destination is reopened. Otherwise the toolbar is configured and the view model is
 * bound. Clicks and view-model results all go to RennoRiaClickHandler, each with its own integer
 * code. On every resume the detail icon is resized from the view model.
 */
package jp.co.lantera.ui.view.fuel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.ui.binding.IncludeToolbarBinding
import app.ui.binding.RennoRiaBinding
import app.engagement.EventTracker
import rennoria.RennoRiaBaseFragment
import app.rennoria.RennoRiaClickHandler
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel
import app.image.setOnSingleClickListener

class RennoRiaFragment: RennoRiaBaseFragment() {

    /**
     * viewModels() scopes this instance to the fragment, so it outlives view re-creation and
     * configuration changes.
     */
    override val viewModel: RennoRiaViewModel by viewModels()

    /**
     * Non-null only between onCreateView and the view lifecycle's onDestroy; every later `!!`
     * relies on that window.
     */
    var binding : RennoRiaBinding? = null

    private var defaultWidth : Float = -1f


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = RennoRiaBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // BaseFragment.onDestroyView is final, so the binding is dropped when the view's lifecycle
        // ends; a fragment kept on the back stack then holds no destroyed views.
        viewLifecycleOwner.lifecycle.addObserver(object: DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        })
        // Go back to this destination and open it anew instead of building the view
        if (viewModel.isSessionMissing()) {
            this.findNavController().popBackStack(R.id.rennoRia, false)
            this.findNavController().navigate(R.id.rennoRia, null, null)
            // Returning here also skips super.onViewCreated and every listener below, though the
            // observer above still clears the binding.
            return
        }

        super.onViewCreated(view, savedInstanceState)

        // The toolbar belongs to the activity layout, not this fragment's, so it is found through
        // the activity and rebound on each view creation.
        val inBinding = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.header_layout))
        inBinding.backIcon.visibility =View.VISIBLE
        inBinding.titleText.visibility = View.VISIBLE
        inBinding.menuLayout.visibility = View.VISIBLE
        inBinding.closeIcon.visibility = View.GONE
        inBinding.closeLayout.visibility = View.GONE

        // The same handler class serves each source here, told apart only by the integer passed
        // with it.
        inBinding.backIcon.setOnSingleClickListener(RennoRiaClickHandler(this, 5))

        inBinding.titleText.text = getText(R.string.label_fuel_coupon)

        inBinding.divider.visibility = View.GONE

        EventTracker.sendSimpleEvent("FUEL_QR")

        // Without a lifecycle owner, LiveData expressions in the layout would not update or stop
        // with the view.
        binding!!.lifecycleOwner = viewLifecycleOwner
        binding!!.viewModel = viewModel


        binding!!.cardTheme.ssSelectView.setOnSingleClickListener(RennoRiaClickHandler(this, 1))

        binding!!.useButton.setOnSingleClickListener(RennoRiaClickHandler(this, 2))

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // return from the back stack does not stack duplicate observers.
        viewModel.resultLiveData.observe(viewLifecycleOwner, Observer(RennoRiaClickHandler(this, 4)))


        // onResume fires on the first resume after creation and again each time the screen returns
        // to the foreground, so the icon size is reapplied every time.
        viewLifecycleOwner.lifecycle.addObserver(object: DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {

                applyCouponSize()
            }
        })
    }

    /**
     * Sets width and height to the same value, so the icon is square. Call it only while the
     * binding exists and iconSizeLive holds a value, or a `!!` throws.
     */
    fun applyCouponSize(){
        val layoutParams = binding!!.detailIcon.layoutParams
        layoutParams.width = viewModel.iconSizeLive.value!!
        layoutParams.height = viewModel.iconSizeLive.value!!
        binding!!.detailIcon.layoutParams = layoutParams
    }


}
