package jp.co.lantera

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README の起動コマンド (mvn -B -q test -Dtest=Start): 代役サーバーを立て、ホスト (Robolectric) にマニフェストの
 * ランチャーから起動させ、アプリが自分で進めるところまで動かす。画面が変わるたびに見えている文字を表示し、
 * target/screens/ に PNG を描く。
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        StubServer.start()
        AppHost.launch()
        var shown: Any? = null
        var count = 0
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 10_000) {
            val screen = AppHost.current
            val texts = AppHost.texts(screen)
            if (screen != null && shown != screen to texts) {
                shown = screen to texts
                count += 1
                val file = File(System.getProperty("project.root"), "target/screens/%02d-%s.png".format(count, screen.javaClass.simpleName))
                AppHost.screenshot(file, screen)
                println("== ${screen.javaClass.name}  (${file.path})")
                texts.forEach { println("   $it") }
                quietSince = System.currentTimeMillis()
            }
            AppHost.runFor(500)
        }
    }
}
