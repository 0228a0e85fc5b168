package jp.quavalor.popinfo.sdk

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

/**
 * ジョブ 2: Wi-Fi と Bluetooth (BLU300、iBeacon) のスキャン → トリガーリストとの照合 → trigger/send、滞在の in/out。
 * ジョブ 3: トリガーリストとホワイトリストの取得。ジョブ 5 のうち日次の整理 (送り直さない窓)。
 */
@RunWith(AppTestRunner::class)
class TriggerTest {
    private val context get() = SdkHost.context
    private val wifi get() = shadowOf(context.getSystemService(WifiManager::class.java))

    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        StubServer.start()
    }

    private fun accessPoint(ssid: String, bssid: String, level: Int) = ScanResult().apply {
        @Suppress("DEPRECATION")
        SSID = ssid
        BSSID = bssid
        this.level = level
    }

    /** 端末のスキャンが終わり、結果が出たと放送される。 */
    private fun scanFinds(vararg results: ScanResult) {
        wifi.setScanResults(results.toList())
        context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    }

    /** 登録し、トリガーリストのアラームで一覧を受け取るまで進める。 */
    private fun registerAndFetchTriggerList(): String {
        val popinfoId = SdkHost.registerThroughFirstStart()
        SdkHost.fireAlarm(TRIGGER_LIST)
        AppHost.runUntil { SdkHost.triggerRows("SELECT info_id FROM wifi").isNotEmpty() }
        return popinfoId
    }

    private fun sent() = SdkHost.triggerRows("SELECT info_id FROM sent ORDER BY info_id")

    @Test
    fun aWifiScanSendsTheMatchingTriggersAndRecordsTheStay() {
        val popinfoId = registerAndFetchTriggerList()

        SdkHost.fireAlarm(WIFI_SCAN)
        AppHost.runFor(200)
        scanFinds(accessPoint("cosmo_free_wifi", "AA:BB:CC:00:11:22", -60), accessPoint("home", "00:11:22:33:44:55", -40))
        AppHost.runUntil { sent().isNotEmpty() }

        // 6001 は届けられ、6002 (利用者の選んでいないセグメント向け) は 1 時間送り直さない
        assertEquals(listOf("6001"), sent())
        val doNotRetry = SdkHost.triggerRows("SELECT info_id, start, end FROM do_not_retry")
        val (info, start, end) = doNotRetry.single().split("|")
        assertEquals("6002", info)
        assertEquals(3_600_000L, end.toLong() - start.toLong())
        val delivered = SdkHost.serverMessages(popinfoId)
        assertTrue("6001" in delivered && "6002" !in delivered)
        assertEquals(listOf("_wifi.in" to "bssid=aa%3Abb%3Acc%3A00%3A11%3A22&essid=cosmo_free_wifi&rssi=-60"),
            SdkHost.recordedEvents().filter { it.first.startsWith("_wifi") })

        // 次のスキャンでも見えるが、どちらももう送らない (送れば 6001 も断られて表に入る)。滞在は続く
        SdkHost.fireAlarm(WIFI_SCAN)
        scanFinds(accessPoint("cosmo_free_wifi", "AA:BB:CC:00:11:22", -70))
        AppHost.runFor(300)
        assertEquals(listOf("6001"), sent())
        assertEquals(doNotRetry, SdkHost.triggerRows("SELECT info_id, start, end FROM do_not_retry"))

        // 電波が出口のしきい値より弱まると、滞在が終わる (いちばん強かった値を添えて)
        SdkHost.fireAlarm(WIFI_SCAN)
        scanFinds(accessPoint("cosmo_free_wifi", "AA:BB:CC:00:11:22", -95))
        AppHost.runUntil { SdkHost.recordedEvents().any { it.first == "_wifi.out" } }
        assertEquals(listOf("_wifi.in", "_wifi.out"), SdkHost.recordedEvents().map { it.first }.filter { it.startsWith("_wifi") })
        assertTrue(("_wifi.out" to "bssid=aa%3Abb%3Acc%3A00%3A11%3A22&essid=cosmo_free_wifi&maxRssi=-60") in SdkHost.recordedEvents())
    }

    @Test
    fun aBluetoothScanFindsTheBlu300AndTheIBeaconOfTheTriggerList() {
        val adapter = shadowOf(BluetoothAdapter.getDefaultAdapter())
        adapter.setEnabled(true)
        val popinfoId = registerAndFetchTriggerList()

        // まず BLU300 を探す (ビーコンライブラリが LE スキャンする)
        SdkHost.fireAlarm(BLUETOOTH_SCAN)
        AppHost.runUntil { adapter.leScanCallbacks.isNotEmpty() }
        val blu300 = ShadowBluetoothDevice.newInstance("D0:00:00:00:00:01")
        shadowOf(blu300).setName("BLU300-0001")
        adapter.leScanCallbacks.toList().forEach { it.onLeScan(blu300, -60, ByteArray(0)) }
        AppHost.runUntil { "6003" in sent() }

        // その探索が終わってから iBeacon の LE スキャン
        val blu300Scan = adapter.leScanCallbacks.toSet()
        AppHost.runUntil { adapter.leScanCallbacks.any { it !in blu300Scan } }
        val beacon = ShadowBluetoothDevice.newInstance("C0:00:00:00:00:02")
        adapter.leScanCallbacks.toList().forEach { it.onLeScan(beacon, -65, iBeacon("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 1)) }
        AppHost.runUntil { "6001" in sent() }

        assertTrue(SdkHost.serverMessages(popinfoId).containsAll(listOf("6001", "6003")))
        assertEquals(listOf(
            "_bluetooth.in" to "device_id=0001&decrypt_key=a5f3c9e17b2d4c80&type=BLU300&rssi=-60",
            "_bluetooth.in" to "minor=1&major=1&uuid=e2c56db5-dffb-48d2-b060-d0f5a71096e0&type=iBeacon&rssi=-65"),
            SdkHost.recordedEvents().filter { it.first.startsWith("_bluetooth") })
    }

    @Test
    fun theTriggerListAndWhitelistAreStoredAndReplacedWhenTheServerChangesThem() {
        registerAndFetchTriggerList()
        // BSSID と UUID は小文字にそろえて持つ (スキャンの結果と同じ形)
        assertEquals(listOf("6001|cosmo_free_wifi|aa:bb:cc:00:11:22|-80", "6002|cosmo_free_wifi||-80"),
            SdkHost.triggerRows("SELECT * FROM wifi ORDER BY info_id"))
        assertEquals(listOf("6001|e2c56db5-dffb-48d2-b060-d0f5a71096e0|1|1|-1000"), SdkHost.triggerRows("SELECT * FROM ibeacon"))
        assertEquals(listOf("6003|a5f3c9e17b2d4c80|0001|-75"), SdkHost.triggerRows("SELECT * FROM blu300"))
        assertEquals(listOf("a5f3c9e17b2d4c80_BLU300|-75|-90", "aa:bb:cc:00:11:22_BSSID|-75|-85",
            "cosmo_free_wifi_ESSID|-80|-90", "e2c56db5-dffb-48d2-b060-d0f5a71096e0_iBeacon|-70|-85"),
            SdkHost.presenceRows("SELECT * FROM whitelist ORDER BY name_type"))

        // サーバーの一覧が変わる (ハッシュが変わる) と、次の取得で表ごと置き換わる
        StubServer.start("""sdk.triggers=[{"info_id": 6001, "watch": [{"type": "WiFi", "bssid": "AA:BB:CC:00:11:22"}]}]""",
            """sdk.whitelist=[{"type": "ESSID", "name": "cosmo_free_wifi", "rssi": -80, "rssi_out": -90}]""")
        SdkHost.fireAlarm(TRIGGER_LIST)
        SdkHost.fireAlarm(WHITELIST)
        AppHost.runUntil { SdkHost.presenceRows("SELECT name_type FROM whitelist") == listOf("cosmo_free_wifi_ESSID") }
        assertEquals(listOf("6001||aa:bb:cc:00:11:22|-1000"), SdkHost.triggerRows("SELECT * FROM wifi"))
        assertTrue(SdkHost.triggerRows("SELECT * FROM blu300 UNION ALL SELECT info_id, uuid, major, minor FROM ibeacon").isEmpty())
    }

    @Test
    fun theDailyAlarmDropsTheDoNotRetryEntriesWhoseWindowHasPassed() {
        // サーバーは送り直しを 1 秒だけ断る
        StubServer.start("sdk.do_not_retry_interval=1")
        registerAndFetchTriggerList()
        SdkHost.fireAlarm(WIFI_SCAN)
        scanFinds(accessPoint("cosmo_free_wifi", "AA:BB:CC:00:11:22", -60))
        AppHost.runUntil { sent().isNotEmpty() }
        assertEquals(1, SdkHost.triggerRows("SELECT * FROM do_not_retry").size)

        // 端末の時計で窓が過ぎてから日次のアラーム: 送信済みは残し、過ぎた窓は消す
        Thread.sleep(1100)
        SdkHost.fireAlarm(DAILY_ALARM)
        AppHost.runUntil { SdkHost.triggerRows("SELECT * FROM do_not_retry").isEmpty() }
        assertEquals(listOf("6001"), sent())
    }

    /** iBeacon の広告: フラグ、Apple の製造者データ (0x4C 0x00 0x02 0x15)、UUID、major、minor、送信出力。 */
    private fun iBeacon(uuid: String, major: Int, minor: Int): ByteArray {
        val id = uuid.replace("-", "").chunked(2).map { it.toInt(16).toByte() }
        return byteArrayOf(0x02, 0x01, 0x06, 0x1A, 0xFF.toByte(), 0x4C, 0x00, 0x02, 0x15) + id +
            byteArrayOf((major shr 8).toByte(), major.toByte(), (minor shr 8).toByte(), minor.toByte(), 0xC5.toByte())
    }

    companion object {
        const val TRIGGER_LIST = "jp.quavalor.popinfo.sdk.action.TRIGGER_LIST"
        const val WIFI_SCAN = "jp.quavalor.popinfo.sdk.action.WIFI_SCAN"
        const val BLUETOOTH_SCAN = "jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN"
        const val WHITELIST = "jp.quavalor.popinfo.sdk.action.WHITELIST"
        const val DAILY_ALARM = "jp.quavalor.popinfo.sdk.action.DAILY_ALARM"
    }
}
