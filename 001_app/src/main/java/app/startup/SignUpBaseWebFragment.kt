package app.startup

import app.webview.BaseWebFragment

/**
 * 初回起動の会員登録の Web 画面（SignUpFragment）の基底。画面は最初のページを loadWebPage で読み込む。
 */
abstract class SignUpBaseWebFragment : BaseWebFragment() {
    abstract fun loadWebPage()

    override fun loadInitialUrl() = loadWebPage()
}
