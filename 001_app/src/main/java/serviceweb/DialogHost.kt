package serviceweb

import app.webview.BaseWebFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * カーリースの設定の Web 画面（CarLeaseSettingsFragment）の基底。画面はビューモデルをプロパティで持ち、loadContent・showHeader・navigateBack を上書きする。
 */
abstract class DialogHost : BaseWebFragment() {
    abstract val viewModel: BaseViewModel

    override fun viewModel(): BaseViewModel = viewModel
}
