package app.webview

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * ViewModelFragment の読み込み中の表示を切り替える（LambdaDispatcher 7）。少し待つあいだに新しい値が来れば、前のものは
 * 取り消される。continuation は逆コンパイル形の呼び出しが渡すもので、使わない。
 */
class ToggleLoadingCoroutine(
    private val isLoading: Boolean?,
    private val fragment: ViewModelFragment,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(50)
        val manager = fragment.parentFragmentManager
        val dialog = manager.findFragmentByTag("loading")
        if (isLoading == true) {
            if (dialog == null) LoadingDialog().show(manager, "loading")
        } else {
            (dialog as? LoadingDialog)?.dismiss()
        }
    }
}
