package app.ui

import android.app.Activity
import app.webview.BaseActivity
import app.webview.ViewAttachRunnable

/**
 * 画面の処理を UI スレッドで行う：kind 2 は読み込み中の表示（BaseActivity のオーバーレイ）を外す。
 */
class ActivityRunnable(private val kind: Int, private val activity: Activity) : Runnable {
    override fun run() {
        if (kind == 2 && activity is BaseActivity) {
            ViewAttachRunnable(activity, 0).run()
        }
    }
}
