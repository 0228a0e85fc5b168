package serviceweb

import app.webview.BaseWebFragment
import kotlinx.coroutines.CoroutineScope

/**
 * カーリースのページの引き継ぎ（JS の takeOverTransition）：ページが渡した url をアプリのヘッダを付けて開く。
 */
class LeaseTakeOverAction(
    private val fragment: BaseWebFragment,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        BaseWebFragment.openTakeOverPage(fragment, url)
    }
}
