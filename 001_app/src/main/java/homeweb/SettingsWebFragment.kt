package homeweb

import app.webview.BaseWebFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * 支払い設定の Web 画面（SSPaySettingsFragment）の基底。画面はビューモデルをプロパティで持ち、loadContent・showHeader・navigateBack を上書きする。
 */
abstract class SettingsWebFragment : BaseWebFragment() {
    abstract val viewModel: BaseViewModel

    override fun viewModel(): BaseViewModel = viewModel
}
