package app.callbacks2

import app.webview.BaseWebFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * マイページの Web 画面（MyPageFragment）の基底。画面はビューモデルをプロパティで持つ。
 */
abstract class MyPageFragmentBase : BaseWebFragment() {
    abstract val viewModel: BaseViewModel

    override fun viewModel(): BaseViewModel = viewModel
}
