package notifications

import app.webview.BaseFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * お知らせ一覧の画面（NotificationListFragment）の基底。画面はビューモデルをプロパティで持つ。
 */
abstract class NotificationBaseFragment : BaseFragment() {
    abstract val viewModel: BaseViewModel

    override fun viewModel(): BaseViewModel = viewModel
}
