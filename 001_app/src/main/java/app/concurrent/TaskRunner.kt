package app.concurrent

/**
 * 通信のような時間のかかる処理（app.exception.ActionLambda）を別のスレッドで走らせる。結果は処理が自分で渡す。
 */
object TaskRunner {
    fun execute(task: () -> Any?) {
        Thread { task() }.start()
    }
}
