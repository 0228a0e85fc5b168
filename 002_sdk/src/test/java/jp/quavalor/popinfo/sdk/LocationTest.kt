package jp.quavalor.popinfo.sdk

import android.app.AlarmManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** ジョブ 1: 位置情報の定期通知 (LOCATION_ALARM → location/upsert → 次の間隔) と、アプリ間の SYNCHRONIZE。 */
@RunWith(AppTestRunner::class)
class LocationTest {
    private val context get() = SdkHost.context
    private val locations get() = shadowOf(context.getSystemService(LocationManager::class.java))

    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        // SDK のサーバーが答える次の通知間隔 (秒)
        StubServer.start("sdk.location_interval=1200")
    }

    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 10f
        time = System.currentTimeMillis()
    }

    private fun locationAlarmAt() =
        shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.action == LOCATION_ALARM }.triggerAtMs

    private fun synchronizeBroadcasts() = shadowOf(context).broadcastIntents
        .filter { it.action == SYNCHRONIZE && it.getStringExtra("package") == context.packageName }

    @Test
    fun theLocationAlarmSendsTheLastFixAndWaitsTheIntervalTheServerAnswers() {
        SdkHost.registerThroughFirstStart()
        // 端末は起動から 1 分以上たち、GPS が最後に得た位置を持っている
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.6284, 139.7387))

        val sent = SystemClock.elapsedRealtime()
        SdkHost.fireAlarm(LOCATION_ALARM)
        AppHost.runUntil { synchronizeBroadcasts().isNotEmpty() }

        // 送った位置を覚え、次のアラームはサーバーの答えた 1200 秒後、ほかのアプリには同期を知らせる
        assertEquals("35.6284,139.7387", PreferenceStore.readString(context, "popinfo_last_location"))
        val next = locationAlarmAt() - sent
        assertTrue("next alarm in $next ms", next in 1_200_000..1_200_000 + 5_000)
        assertTrue(synchronizeBroadcasts().single().getBooleanExtra("location_received", false))
    }

    @Test
    fun aSynchronizeFromAnotherAppRequestsOneFixWithoutBroadcastingAgain() {
        SdkHost.registerThroughFirstStart()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.4437, 139.6380))

        // 同じ SDK を組み込んだ別のアプリが位置を得たと知らせてくる
        val time = SystemClock.elapsedRealtime()
        context.sendBroadcast(Intent(SYNCHRONIZE)
            .putExtra("package", "jp.co.example.other")
            .putExtra("time", time)
            .putExtra("hash", PopinfoUtils.buildFileKey(context, "jp.co.example.other", time))
            .putExtra("location_received", true))
        AppHost.runUntil { locationAlarmAt() > time }
        assertEquals("35.4437,139.638", PreferenceStore.readString(context, "popinfo_last_location"))
        assertTrue(locationAlarmAt() - time >= 1_200_000)
        // 同期で得た位置は、もう知らせ返さない
        assertTrue(synchronizeBroadcasts().isEmpty())
    }

    companion object {
        const val LOCATION_ALARM = "jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM"
        const val SYNCHRONIZE = "jp.quavalor.popinfo.sdk.intent.SYNCHRONIZE"
    }
}
