package homeweb

import app.webview.BaseWebFragment
import kotlinx.coroutines.CoroutineScope

/**
 * 支払い設定のページの引き継ぎ（JS の takeOverTransition）：ページが渡した url をアプリのヘッダを付けて開く。
 * 画面のビューのスコープ（lifecycleScope.launch）で走る。
 */
class TakeOverAction(
    private val fragment: BaseWebFragment,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        BaseWebFragment.openTakeOverPage(fragment, url)
    }
}
