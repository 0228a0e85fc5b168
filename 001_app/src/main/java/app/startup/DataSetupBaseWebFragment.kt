package app.startup

import app.webview.BaseWebFragment

/**
 * 初回起動のデータ設定の Web 画面（DataSetupFragment）の基底。画面は最初のページを loadWebPage で読み込む。
 */
abstract class DataSetupBaseWebFragment : BaseWebFragment() {
    abstract fun loadWebPage()

    override fun loadInitialUrl() = loadWebPage()
}
