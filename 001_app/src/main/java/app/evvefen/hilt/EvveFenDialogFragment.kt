/*
 * Shows a full-screen, undimmed white dialog whose list-item layout has its own header with a
 * title, a back icon and a support icon. The view binding exists only between onCreateView and
 * onDestroyView, and onStart styles the window and the header through it. onViewCreated listens on
 * the activity's fragment manager for the "dismissEvveFenDialog" result. On dismissal, a
 * CommitPageFragment in the same fragment manager gets the activity toolbar's support icon rewired
 * to it and is told the dialog closed.
 */
package app.evvefen.hilt

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import app.callback.CallbackDispatcher
import app.callbacks.LambdaDispatcher
import app.image.setOnSingleClickListener
import jp.co.lantera.R
import app.ui.binding.ListItemBinding
import app.ui.binding.IncludeToolbarBinding
import com.newrelic.agent.android.instrumentation.Instrumented
import jp.co.lantera.ui.view.home.service.CommitPageFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.EvveFenViewModel

@Instrumented
class EvveFenDialogFragment : HiltGenericFragmentBase() {

    /**
     * Created on first use and scoped to this fragment; the EvveFenViewModel is exposed only as
     * BaseViewModel, which is what viewModel() returns.
     */
    val viewModel: BaseViewModel by viewModels<EvveFenViewModel>()

    override fun viewModel(): BaseViewModel = viewModel

    /**
     * Non-null only while the view exists; the !! in onCreateView and onStart depend on being
     * called inside that window.
     */
    var binding: ListItemBinding? = null
    // The commit page's page functions: a tab label for modalOpenWebsite, a station code for
    // RegistStation.
    var supportHolder: ((Any?) -> Unit)? = null
    var commitHost: ((Any?) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ListItemBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped to stop holding the
        // destroyed views.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The commit page that opened this dialog shares its fragment manager; without it,
        // dismissal affects nothing outside this dialog.
        val host = parentFragmentManager.fragments.firstOrNull { it is CommitPageFragment }
        if (host != null) {
            val commitPage = host as CommitPageFragment
            // Binds the activity's toolbar rather than this dialog's navigationHeader, so the
            // commit page's header is the one that changes.
            val headerBinding =
                IncludeToolbarBinding
                    .bind(commitPage.requireActivity().findViewById(R.id.include_toolbar))
            val icSupport = headerBinding.icSupport
            // Installed again on every dismissal; a tap on the support icon goes to the commit
            // page through LambdaDispatcher kind 12.
            icSupport.setOnSingleClickListener {
                LambdaDispatcher(
                    12,
                    commitPage
                )(it)
            }
            commitPage.onEvveFenDialogDismissed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Skipped when the fragment has no dialog or window; MATCH_PARENT on both axes makes the
        // dialog fill the screen.
        dialog?.window?.let { window ->
            window.setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )

            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setWindowAnimations(0)
            window.setBackgroundDrawableResource(android.R.color.white)
        }

        binding!!.navigationHeader.let { qrHeader ->
            qrHeader.titleText.visibility = View.VISIBLE
            qrHeader.icSupport.visibility = View.VISIBLE
            qrHeader.backIcon.visibility = View.VISIBLE
            // Kind 0 dismisses this dialog; kind 1 logs a support tap and opens SettingsDialog.
            qrHeader.backIcon.setOnSingleClickListener(HeaderClickHandler(this, 0))
            qrHeader.icSupport.setOnSingleClickListener(HeaderClickHandler(this, 1))

            qrHeader.titleText.text = getText(R.string.title_ss_search)
            qrHeader.extraView.visibility = View.GONE
            qrHeader.extraIcon.visibility = View.GONE
            qrHeader.extraLayout.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is registered on the activity's fragment manager, where
        // EvveFenFragmentObserver sets this result; tying it to the view lifecycle removes it when
        // the view is destroyed.
        val fragmentManager = requireActivity().supportFragmentManager
        val lifecycleOwner = viewLifecycleOwner
        val listener = CallbackDispatcher(9, this)
        // Result sent by the search screen when it closes this dialog
        fragmentManager.setFragmentResultListener("dismissEvveFenDialog", lifecycleOwner, listener)
    }
}
