package jp.co.lantera

import app.di.BaseApplication
import app.di.SingletonCImpl
import app.engagement.MessageRepository
import app.engagement.SsRepository
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class StartTest {
    @Before
    fun setUp() {
        AppHost.reset()
        StubServer.start()
    }

    @Test
    fun freshInstallGoesFromSplashToFirstStartUp() {
        val splash = AppHost.launch()
        assertEquals(SplashActivity::class.java, splash.javaClass)
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        println(AppHost.texts())
    }

    /** ホストが作ったアプリケーションは、起動時にシングルトンのコンポーネントを作り、同じ部品を渡し続ける。 */
    @Test
    fun applicationBuildsItsSingletonComponentAtStart() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        assertTrue(app.injected)
        val component = app.generatedComponent() as SingletonCImpl
        assertSame(component, app.generatedComponent())
        assertTrue(component.cacheProvider.get() is SsRepository)
        assertSame(component.cacheProvider.get(), component.cacheProvider.get())
        assertSame(app.applicationContext, (component.databaseProvider.get() as MessageRepository).context)
    }
}
