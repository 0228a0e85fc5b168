package jp.quavalor.popinfo.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.StubServer
import jp.co.lantera.common.getDeviceIDEvent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** ジョブ 2: アプリの FCM サービスが受けたトークン → users/update → onTokenRegistered (アプリの getDeviceIDEvent)。 */
@RunWith(AppTestRunner::class)
class TokenTest {
    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        StubServer.start()
    }

    private fun serverToken(popinfoId: String) = SdkHost.serverStatus(popinfoId).getJSONObject("result").getString("token")

    @Test
    fun aNewFcmTokenIsSentToTheServerAndTheAppIsTold() {
        val popinfoId = SdkHost.registerThroughFirstStart()
        var told = 0
        LocalBroadcastManager.getInstance(SdkHost.context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                told += 1
            }
        }, IntentFilter(getDeviceIDEvent))

        SdkHost.deliverToFcmService(SdkHost.newToken("fcm-token-2"))
        AppHost.runUntil { told > 0 }
        assertEquals("fcm-token-2", serverToken(popinfoId))
    }

    @Test
    fun aTokenGivenBeforeRegistrationGoesOutWithTheRegistration() {
        val activity = SdkHost.launchToFirstStart()
        SdkHost.deliverToFcmService(SdkHost.newToken("fcm-token-1"))
        AppHost.runFor(500)
        val popinfoId = SdkHost.agreeAndRegister(activity)
        assertEquals("fcm-token-1", serverToken(popinfoId))
    }
}
