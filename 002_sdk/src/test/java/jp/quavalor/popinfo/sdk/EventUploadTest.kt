package jp.quavalor.popinfo.sdk

import android.widget.Button
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.Push.CustomPopinfoPopup
import jp.co.lantera.R
import jp.co.lantera.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** ジョブ 4: アプリと SDK の記録したイベント (画面の出入りのセッションのものも) → EVENT_SEND のアラームで event/log。 */
@RunWith(AppTestRunner::class)
class EventUploadTest {
    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        StubServer.start()
    }

    private fun names() = SdkHost.recordedEvents().map { it.first }

    @Test
    fun theEventsAreUploadedOnTheEventSendAlarm() {
        SdkHost.registerThroughFirstStart()
        // メッセージのポップアップが前面に出て、セッションが始まる
        SdkHost.deliverToFcmService(SdkHost.popinfoMessage("5002", "夏の洗車キャンペーン開催中"))
        AppHost.runUntil { AppHost.current is CustomPopinfoPopup }
        assertTrue(names().containsAll(listOf("RiyoukiyakuButton", "_push.receive", "_S.app.active")))

        // 送信: 記録したイベントはすべて送られ、端末に残らない
        SdkHost.fireAlarm(EVENT_SEND)
        AppHost.runUntil { names().isEmpty() }

        // ポップアップを閉じてアプリが裏へ回ったことも、次の送信で送られる
        AppHost.current!!.findViewById<Button>(R.id.finish).performClick()
        AppHost.runUntil { "_S.app.background" in names() }
        SdkHost.fireAlarm(EVENT_SEND)
        AppHost.runUntil { names().isEmpty() }
    }

    @Test
    fun theEventsStayOnTheDeviceWhileTheServerRefusesThem() {
        SdkHost.registerThroughFirstStart()
        val recorded = SdkHost.recordedEvents()
        // サーバーがこの端末を知らない (新しい状態で起動し直した)
        StubServer.start()
        SdkHost.fireAlarm(EVENT_SEND)
        AppHost.runFor(500)
        assertEquals(recorded, SdkHost.recordedEvents())
    }

    companion object {
        const val EVENT_SEND = "jp.quavalor.popinfo.sdk.action.EVENT_SEND"
    }
}
