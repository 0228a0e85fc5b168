package app.callbacks2

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import app.webview.BaseActivity
import app.webview.WebViewActivityComponent

/**
 * BaseActivity のコンテキストができたときの Hilt の注入（一度だけ）。注入するメンバーはなく、部品の型を確かめるだけ。
 * kind は呼び出し側が渡す種類（BaseActivity は 1）。
 */
class ContextAvailableDispatcher(private val target: Any, private val kind: Int) : OnContextAvailableListener {
    override fun onContextAvailable(context: Context) {
        val activity = target as BaseActivity
        if (!activity.injected) {
            activity.injected = true
            activity.generatedComponent() as WebViewActivityComponent
        }
    }
}
