package jp.co.lantera

import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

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
}
