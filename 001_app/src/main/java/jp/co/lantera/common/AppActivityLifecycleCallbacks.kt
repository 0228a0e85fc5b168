package jp.co.lantera.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 情報引継ぎ完了時の画面終了
 * takeOver が立っている間は、再表示された画面を順に終了する（アプリを閉じる）
 */
class AppActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    companion object {
        // 引継ぎ完了フラグ
        var takeOver = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // 新しく画面が作られた（再起動した）らフラグを戻す
        takeOver = false
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (takeOver) {
            activity.finish()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
