package app.settings

import app.webview.ViewModelFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * 設定のダイアログ（SettingsDialog）の基底：ViewModelFragment で、ダイアログはビューモデルを provideViewModel で渡す。
 */
abstract class BaseDialogFragment : ViewModelFragment() {
    abstract fun provideViewModel(): BaseViewModel

    override fun viewModel(): BaseViewModel = provideViewModel()
}
