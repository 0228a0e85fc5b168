package jp.quavalor.popinfo.sdk

import android.app.Notification
import android.app.NotificationManager
import android.widget.Button
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.Push.CustomPopinfoPopup
import jp.co.lantera.R
import jp.co.lantera.SplashActivity
import jp.co.lantera.StubServer
import jp.co.lantera.common.popinfoMessageID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** ジョブ 3: アプリの FCM サービスに届いた popinfo のメッセージ → 重複除け、通知、ポップアップ、タップ。 */
@RunWith(AppTestRunner::class)
class PopinfoPushTest {
    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        StubServer.start()
    }

    private val manager get() = SdkHost.context.getSystemService(NotificationManager::class.java)
    private val notifications get() = shadowOf(manager).allNotifications
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun aMessageIsShownOnceAndItsNotificationOpensTheApp() {
        SdkHost.registerThroughFirstStart()
        val push = SdkHost.popinfoMessage("5002", "夏の洗車キャンペーン開催中", "badge" to "3")
        SdkHost.deliverToFcmService(push)

        AppHost.runUntil { AppHost.current is CustomPopinfoPopup }
        assertTrue("夏の洗車キャンペーン開催中" in AppHost.texts())
        val notification = notifications.single()
        assertEquals("夏の洗車キャンペーン開催中", notification.text())
        assertEquals(3, notification.number)
        assertNotNull(manager.getNotificationChannel(notification.channelId))

        // 同じメッセージがもう一度届いても、もう出さない
        AppHost.current!!.findViewById<Button>(R.id.finish).performClick()
        AppHost.runUntil { AppHost.current !is CustomPopinfoPopup }
        SdkHost.deliverToFcmService(push)
        AppHost.runFor(1000)
        assertFalse(AppHost.current is CustomPopinfoPopup)
        assertEquals(1, SdkHost.recordedEvents().count { it.first == "_push.popup" })

        // 通知のタップ: アプリのコールバックがメッセージ ID 付きでアプリを開き、SDK は開封を記録する
        notification.contentIntent.send()
        AppHost.runUntil { AppHost.current is SplashActivity }
        assertEquals(5002L, AppHost.current!!.intent.getLongExtra(popinfoMessageID, -1))
        assertTrue(("_S.push.open" to "id=5002&src=notification") in SdkHost.recordedEvents())
    }

    @Test
    fun aMessageWithAnEmptyBadgeIsStillShown() {
        SdkHost.registerThroughFirstStart()
        SdkHost.deliverToFcmService(SdkHost.popinfoMessage("5002", "夏の洗車キャンペーン開催中", "badge" to ""))
        AppHost.runUntil { notifications.isNotEmpty() }
        assertEquals("夏の洗車キャンペーン開催中", notifications.single().text())
    }

    @Test
    fun silentAndMagicMessagesPostNothingButMagicTurnsToPolling() {
        SdkHost.registerThroughFirstStart()
        SdkHost.deliverToFcmService(SdkHost.popinfoMessage("5001", "お得なクーポンやお知らせをお届けします。", "silent" to "1"))
        AppHost.runFor(1000)
        assertTrue(notifications.isEmpty())
        assertFalse(AppHost.current is CustomPopinfoPopup)

        // TILTOWAITO: プッシュは使えないものとし、info/list の定期取得に切り替えて最新のお知らせを出す
        SdkHost.deliverToFcmService(SdkHost.popinfoMessage("0", "", "magic" to "TILTOWAITO"))
        AppHost.runFor(1000)
        assertTrue(notifications.isEmpty())
        SdkHost.fireAlarm("jp.quavalor.popinfo.sdk.intent.GET_INFO_ALARM")
        AppHost.runUntil { notifications.isNotEmpty() }
        assertEquals("夏の洗車キャンペーン開催中", notifications.single().text())
    }
}
