package homeweb

import app.webview.BaseWebFragment
import jp.co.lantera.ui.viewmodel.BaseViewModel

/**
 * 利用規約の Web 画面（TermsObUseFragment）の基底。画面はビューモデルをプロパティで持ち、loadContent・showHeader を上書きする。
 */
abstract class TermsWebFragment : BaseWebFragment() {
    abstract val viewModel: BaseViewModel

    override fun viewModel(): BaseViewModel = viewModel
}
