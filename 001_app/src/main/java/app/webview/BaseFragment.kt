/*
 * Base fragment that binds a BaseViewModel to its view. On view creation it wires the toolbar
 * support icon, observes the loading and take-over LiveData through FragmentLambda, and collects
 * the view model's events flow. One fragment-manager entry tagged "loading" holds the
 * LoadingDialog: showLoading adds it only when absent, and dismissLoading removes it, including
 * when the view is destroyed. The dialog helpers launch their suspending dialog functions in the
 * view lifecycle scope, so those functions stop with the view.
 */
package app.webview

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.tracing.Trace
import app.image.BuildType
import app.image.buildType
import app.image.setOnSingleClickListener
import app.image.showError
import app.ui.binding.IncludeToolbarBinding
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.util.AppUtils

@Instrumented
abstract class BaseFragment() : Fragment(), TraceFieldInterface {

    abstract fun viewModel(): BaseViewModel

    /**
     * Pending loading-state change launched by FragmentLambda type 1. It is cancelled before each
     * new one is launched, so only the latest state is applied.
     */
    var job: Job? = null

    final override fun _nr_setTrace(trace: Trace?) {}

    /**
     * The dialog is dismissed here because the pending loading job lives in the view scope and is
     * cancelled with it, so that job cannot dismiss it later.
     */
    final override fun onDestroyView() {
        dismissLoading()
        super.onDestroyView()
    }

    open fun dismissLoading() {
        val dialog = parentFragmentManager.findFragmentByTag("loading")
        if (dialog is LoadingDialog) {
            // dismiss throws IllegalStateException once the fragment manager has saved its state.
            // The failure is logged and the dialog is left in place.
            try {
                dialog.dismiss()
            } catch (exception: IllegalStateException) {
                LogInstrumentation.w(javaClass.simpleName, "Failed to dismiss loading dialog: ${exception.message}")
            }
        }
    }

    fun showCountdownDialog(next: () -> Unit) {
        // Production builds count down 24 hours and other builds 5 minutes. The message says that
        // a countdown of that length will start.
        val message = when (AppUtils.buildType) {
            BuildType.PROD -> "24時間"
            else -> "5分間"
        }.plus("のカウントダウンを開始します。")
        val positiveListener = NoOpClickListener()
        // The next callback is wired only to the negative listener. The positive listener is a
        // NoOpClickListener.
        val negativeListener = CallbackClickListener(1, next)
        viewLifecycleOwner.lifecycleScope.launch {
            showChoiceDialogCoroutine(
                message,
                "戻る",
                "はい",
                positiveListener,
                negativeListener
            )
        }

    }

    fun showMessage(
        message: String,
        callback: DialogInterface.OnClickListener? = null,
    ) {
        // Shows a dialog with no title and a single OK button. A null callback is passed through
        // as is.
        showDialog(null, message, "OK", callback)
    }

    open fun showLoading() {
        // The tag check stops repeated loading=true updates from stacking several dialogs.
        if (parentFragmentManager.findFragmentByTag("loading") == null) {
            try {
                LoadingDialog().show(parentFragmentManager, "loading")
            } catch (exception: IllegalStateException) {
                LogInstrumentation.w(javaClass.simpleName, "Failed to show loading dialog: ${exception.message}")
            }
        }
    }

    fun showApiError(e: Throwable, retry: () -> Unit) {
        LogInstrumentation.e(javaClass.name, "defaultAPIError", e)
        // The retry lambda runs when the error dialog fires its CallbackClickListener.
        requireContext().showError(
            e,
            CallbackClickListener(0, retry)
        )
    }

    fun showDialog(
        title: String?,
        message: String,
        buttonTitle: String,
        callback: DialogInterface.OnClickListener?,
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            showDialogCoroutine(
                buttonTitle,
                callback,
                message,
                title
            )
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is looked up in the host activity, so the activity's layout must contain a
        // view with the id R.id.toolbar.
        val toolbarBinding = IncludeToolbarBinding.bind(requireActivity().findViewById(R.id.toolbar))
        toolbarBinding.icSupport.setOnSingleClickListener(FragmentLambda(this, 0))

        // Both observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and registered again for a new view.
        viewModel().loading.observe(viewLifecycleOwner, FunctionObserver(0, FragmentLambda(this, 1)))
        viewModel().apiAccessRepository.takeOverRequested.observe(viewLifecycleOwner, FunctionObserver(0, FragmentLambda(this, 2)))
        // Runs in the view's scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { eventCollectCoroutine() }

    }


}
