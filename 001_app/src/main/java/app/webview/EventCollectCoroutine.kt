/*
 * Collects the view model's events flow until the flow ends or the coroutine is cancelled.
 */
package app.webview

suspend fun BaseFragment.eventCollectCoroutine() {
    viewModel().events.collect(ErrorFlowCollector(this, 1))
}
