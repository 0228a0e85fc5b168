package app.callbacks2

import app.webview.BaseFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * スプラッシュの画面（SplashFragment）の基底。画面はビューモデルをプロパティで持つ。
 */
abstract class SplashFragmentBase : BaseFragment() {
    abstract val viewModel: BaseViewModel

    override fun viewModel(): BaseViewModel = viewModel
}
