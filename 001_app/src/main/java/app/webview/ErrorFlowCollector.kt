package app.webview

import app.home3.ErrorState
import app.image.showError
import kotlinx.coroutines.flow.FlowCollector

/**
 * ビューモデルのイベント（ErrorState）を受け、エラーを出してボタンで失敗した要求をやり直す。
 * kind 1 は BaseFragment（showApiError）、ほかは ViewModelFragment。
 */
class ErrorFlowCollector(private val target: Any, private val kind: Int) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        val state = value as ErrorState
        when (kind) {
            1 -> (target as BaseFragment).showApiError(state.error) { state.retry() }
            else -> (target as ViewModelFragment).requireContext()
                .showError(state.error, CallbackClickListener(0) { state.retry() })
        }
    }
}

/** ViewModelFragment のビューモデルのエラーを受け続ける（ビューのスコープで走らせる） */
suspend fun observeErrorsCoroutine(fragment: ViewModelFragment) {
    fragment.viewModel().events.collect(ErrorFlowCollector(fragment, 0))
}
