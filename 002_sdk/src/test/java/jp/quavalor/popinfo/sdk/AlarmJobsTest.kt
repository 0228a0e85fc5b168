package jp.quavalor.popinfo.sdk

import android.app.AlarmManager
import android.content.Intent
import android.preference.PreferenceManager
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

/** ジョブ 5: 端末の再起動でのアラームの張り直し、インストールリファラー、移行した端末のタイムスタンプ (日次の整理は TriggerTest)。 */
@RunWith(AppTestRunner::class)
class AlarmJobsTest {
    private val context get() = SdkHost.context
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))

    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        StubServer.start()
    }

    private fun scheduled() = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.action.substringAfterLast('.') }.toSet()

    @Test
    fun afterARebootTheAlarmsAreSetAgainAndTheCompleteCheckRestoresTheRest() {
        SdkHost.registerThroughFirstStart()
        val before = scheduled()
        // 再起動で OS はアラームをすべて消し、BOOT_COMPLETED を放送する
        val manager = context.getSystemService(AlarmManager::class.java)
        alarms.scheduledAlarms.forEach { manager.cancel(it.operation) }
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        AppHost.runFor(200)
        assertEquals(setOf("DAILY_ALARM", "TRIGGER_LIST", "WHITELIST", "EVENT_SEND", "COMPLETE_CHECK", "CHECK_USER_STATUS"), scheduled())
        val check = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.action.endsWith("COMPLETE_CHECK") }
        assertTrue(check.triggerAtMs - SystemClock.elapsedRealtime() in 59_000..60_000)

        // 1 分後の確認で、位置情報、Wi-Fi、お知らせの取得のアラームも戻る
        SdkHost.fireAlarm("jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK")
        AppHost.runUntil { scheduled().containsAll(before) }
    }

    @Test
    fun theInstallReferrerIsRecordedAsAnEvent() {
        context.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER")
            .putExtra("referrer", "utm_source=google-play&utm_medium=organic"))
        AppHost.runFor(100)
        assertEquals(listOf("_install.referrer" to "referrer=utm_source%3Dgoogle-play%26utm_medium%3Dorganic"),
            SdkHost.recordedEvents())
    }

    @Test
    fun anInstallMovedFromTheOldSdkGetsItsIdBackAndTheWakeupTimestamp() {
        val popinfoId = SdkHost.registerThroughFirstStart()
        // 古い SDK の残した状態: サーバーに登録したトークンはあるが、popinfo ID はまだない
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove("popinfo_id").remove("popinfo_latest_wakeup_time").commit()

        // 更新のあと端末が再起動し、1 分後の確認で SDK が始まる: ID を移行し (users/migrate)、起動時刻 (users/timestamp) を受け取る
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        AppHost.runFor(100)
        SdkHost.fireAlarm("jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK")
        AppHost.runUntil { PreferenceStore.readString(context, "popinfo_latest_wakeup_time") != null }
        assertEquals(popinfoId, Popinfo.getPopinfoId(context))
        assertTrue(PreferenceStore.readString(context, "popinfo_latest_wakeup_time")!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
    }
}
