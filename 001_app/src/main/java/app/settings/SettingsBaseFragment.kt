package app.settings

import app.webview.BaseFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * 設定のメニューの画面（SettingsFragment）の基底。画面はビューモデルを getViewModel で渡す。
 */
abstract class SettingsBaseFragment : BaseFragment() {
    abstract fun getViewModel(): BaseViewModel

    override fun viewModel(): BaseViewModel = getViewModel()
}
