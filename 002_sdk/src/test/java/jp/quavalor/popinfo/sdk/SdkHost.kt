package jp.quavalor.popinfo.sdk

import android.app.AlarmManager
import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.widget.Button
import jp.co.lantera.AppHost
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.Push.FCMServise
import jp.co.lantera.R
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.URL
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/**
 * テスト用: SDK のテストに共通の手順。アプリの初回起動で SDK を登録させ、FCM の配送をアプリの FCM サービスへ
 * 届け、アラームの時刻まで時計を進めて発火させ、代役サーバーと端末に残った SDK の状態を読む。
 */
object SdkHost {
    val context get() = RuntimeEnvironment.getApplication()

    /**
     * SDK がプロセスの間持ち続けるもの (最初の Context の設定とデータベース) を捨てる。
     * 同じクラスの 2 つ目以降のテストでは、アプリが新しく作られるため。
     */
    fun reset() {
        listOf(
            PreferenceStore::class.java to "prefs",
            PreferenceStore::class.java to "prefsEditor",
            jp.quavalor.popinfo.sdk.trigger.TriggerDatabase::class.java to "instance",
            jp.quavalor.popinfo.sdk.storage.DatabaseHelper::class.java to "instance",
            EventDatabase::class.java to "helper",
            jp.quavalor.popinfo.sdk.event.ConditionDatabaseHelper::class.java to "instance",
        ).forEach { (type, name) ->
            val field = type.getDeclaredField(name).apply { isAccessible = true }
            (field.get(null) as? SQLiteOpenHelper)?.close()
            field.set(null, null)
        }
    }

    /** ランチャーから起動し、初回起動画面 (利用規約) まで進める。 */
    fun launchToFirstStart(): FirstStartUpActivity {
        AppHost.launch()
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        return AppHost.current as FirstStartUpActivity
    }

    /** 利用規約に同意して SDK を起動し、SDK の同意ダイアログを OK で閉じて、登録が済むまで進める。 */
    fun agreeAndRegister(activity: FirstStartUpActivity): String {
        activity.findViewById<Button>(R.id.useButton).performClick()
        AppHost.runUntil {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
                ?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            PreferenceStore.isRegistered(context)
        }
        return Popinfo.getPopinfoId(context)!!
    }

    fun registerThroughFirstStart(): String = agreeAndRegister(launchToFirstStart())

    /** FCM の配送と同じく、インテント (新しいトークン、データメッセージ) をアプリの FCM サービスに処理させる。 */
    fun deliverToFcmService(intent: Intent) {
        val controller = Robolectric.buildService(FCMServise::class.java).create()
        controller.get().handleIntent(intent)
        controller.destroy()
    }

    fun newToken(token: String) = Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)

    /** popinfo の配信するデータメッセージ: id と Base64 の本文、ほかのフラグ。 */
    fun popinfoMessage(id: String, text: String, vararg flags: Pair<String, String>): Intent {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("from", "100000000001")
            .putExtra("id", id)
            .putExtra("message", Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP))
        flags.forEach { (key, value) -> intent.putExtra(key, value) }
        return intent
    }

    /** action のアラームの時刻まで時計を進め、端末と同じくアラームを発火させる (起動されたサービスは AppHost が動かす)。 */
    fun fireAlarm(action: String) {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.action == action }
        val wait = alarm.triggerAtMs - SystemClock.elapsedRealtime()
        if (wait > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
        alarms.fireAlarm(alarm)
    }

    fun hasAlarm(action: String): Boolean =
        shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .any { shadowOf(it.operation).savedIntent.action == action }

    /** 代役サーバーが持つ、この端末の登録の状態 (SDK の users/status の答え)。 */
    fun serverStatus(popinfoId: String): JSONObject {
        val connection = URL("https://users.sdk-service.example/api/3.0/users/status/android/$popinfoId/")
            .openConnection() as HttpsURLConnection
        return connection.inputStream.use { JSONObject(it.reader().readText()) }
    }

    /** 代役サーバーがこの端末に届けたお知らせの ID (SDK の info/list の答え)。 */
    fun serverMessages(popinfoId: String): List<String> {
        val connection = URL("https://users.sdk-service.example/api/3.0/info/list/android/$popinfoId/")
            .openConnection() as HttpsURLConnection
        val list = connection.inputStream.use { JSONObject(it.reader().readText()) }
            .getJSONObject("result").getJSONArray("info_list")
        return (0 until list.length()).map { list.getJSONObject(it).getString("id") }
    }

    /** SDK のトリガーのデータベース (wifi, blu300, ibeacon, sent, do_not_retry) の行: 列を "|" でつなぐ。 */
    fun triggerRows(sql: String): List<String> =
        rows(jp.quavalor.popinfo.sdk.trigger.TriggerDatabase.openReadable(context), sql)

    /** SDK の滞在のデータベース (whitelist, stay_list) の行: 列を "|" でつなぐ。 */
    fun presenceRows(sql: String): List<String> =
        rows(jp.quavalor.popinfo.sdk.storage.DatabaseHelper.readableDatabase(context), sql)

    private fun rows(database: SQLiteDatabase, sql: String): List<String> =
        database.rawQuery(sql, null).use { cursor ->
            val rows = mutableListOf<String>()
            while (cursor.moveToNext()) rows += (0 until cursor.columnCount).joinToString("|") { cursor.getString(it) ?: "" }
            rows
        }

    /** 端末に記録され、まだ送られていない SDK のイベント (名前と値。SDK が値の後に添える端末の情報は除く)。 */
    fun recordedEvents(): List<Pair<String, String>> {
        val database = EventDatabase.openDatabase(context)
        val device = Regex("&?pModel=[^&]*&pOsVer=[^&]*&pPopinfoVer=[^&]*&pUsesPush=[^&]*$")
        try {
            database.rawQuery("SELECT name, value FROM events ORDER BY id", null).use { cursor ->
                val events = mutableListOf<Pair<String, String>>()
                while (cursor.moveToNext()) events += cursor.getString(0) to cursor.getString(1).replace(device, "")
                return events
            }
        } finally {
            database.close()
        }
    }
}
