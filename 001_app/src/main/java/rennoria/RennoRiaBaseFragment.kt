package rennoria

import app.webview.BaseFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * 燃料クーポンの画面（RennoRiaFragment）の基底。画面はビューモデルをプロパティで持つ。
 */
abstract class RennoRiaBaseFragment : BaseFragment() {
    abstract val viewModel: BaseViewModel

    override fun viewModel(): BaseViewModel = viewModel
}
