/*
 * Dialog-fragment base that binds a BaseViewModel to its view. When the view is created, it
 * observes the loading LiveData through a LambdaDispatcher of type 7 wrapped in
 * LiveDataFunctionAdapter, and it launches observeErrorsCoroutine in the view lifecycle scope.
 */
package app.webview

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import app.callbacks.LambdaDispatcher
import app.callbacks2.LiveDataFunctionAdapter
import jp.co.lantera.ui.viewmodel.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Instrumented
abstract class ViewModelFragment : DialogFragment(), TraceFieldInterface {

    abstract fun viewModel(): BaseViewModel

    var loadingJob: Job? = null

    final override fun _nr_setTrace(trace: Trace?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed, and a recreated view registers a new one.
        viewModel().loading.observe(
            viewLifecycleOwner,
            LiveDataFunctionAdapter(LambdaDispatcher(7, this), 0.toByte())
        )
        // Runs in the view's scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { observeErrorsCoroutine(this@ViewModelFragment) }
    }
}
