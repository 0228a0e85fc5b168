package serviceweb

import jp.co.lantera.ui.view.home.service.CarLeaseFragment
import kotlinx.coroutines.CoroutineScope

/**
 * カーリースの案内（JS の promotionLease）：カーリースのトップのページをカーリースのヘッダで開く。
 */
class PromotionLeaseAction(
    private val fragment: CarLeaseFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.webView.loadUrl(fragment.viewModel.leaseTopUrl, fragment.viewModel.leaseWebHeader())
    }
}
