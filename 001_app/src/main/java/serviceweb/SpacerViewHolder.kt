package serviceweb

import app.webview.BaseWebFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * カーリースの Web 画面（CarLeaseFragment）の基底。画面はビューモデルをプロパティで持ち、loadContent・showHeader・navigateBack を上書きする。
 */
abstract class SpacerViewHolder : BaseWebFragment() {
    abstract val viewModel: BaseViewModel

    override fun viewModel(): BaseViewModel = viewModel
}
