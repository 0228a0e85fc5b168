package jp.co.lantera

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Button
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import jp.co.lantera.FirstStartUp.FirstStartUpActivity
import jp.co.lantera.common.AppInfomation
import jp.co.lantera.common.MYSSSTATUSIS0
import jp.co.lantera.common.firstRunKey
import jp.co.lantera.common.popinfoMessageID
import jp.quavalor.popinfo.sdk.Popinfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import unnamed.ENVIRONMENT

/**
 * テスト用: 代役サーバーのアプリ API を端末の外から呼ぶ (前の端末・前のバージョンで登録済みのユーザーを作り、
 * サーバーに残った状態を見る)。
 */
object Backend {
    fun call(method: String, path: String, body: JSONObject? = null, headers: Map<String, String> = emptyMap()): JSONObject {
        val connection = URL(ENVIRONMENT.getFuncAPIDomein() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (connection.responseCode >= 400) connection.errorStream else connection.inputStream
        return JSONObject(stream.bufferedReader().use { it.readText() })
    }

    /** start_app で新しいユーザーを登録し (bestScd があればそのSSをマイSSに)、その tsid を返す。 */
    fun registerUser(bestScd: String? = null): String {
        val user = call("PUT", "/api/v1/start_app", JSONObject().put("tsid", "").put("os", 1)).getJSONObject("body")
        if (bestScd != null) {
            call("PUT", "/api/v1/myss/change/scd", JSONObject().put("tsid", user.getString("tsid"))
                .put("otoken", user.getString("otoken")).put("procdiv", 0).put("mysskbn", 0).put("scd", bestScd))
        }
        return user.getString("tsid")
    }

    /**
     * SDK はアプリの SharedPreferences を static に覚えている (端末では 1 プロセスに 1 つ)。テストごとに新しい
     * アプリになるので、前のテストのものを忘れさせる。
     */
    fun forgetSdkPreferences() {
        val store = Class.forName("jp.quavalor.popinfo.sdk.PreferenceStore")
        listOf("prefs", "prefsEditor").forEach { name ->
            store.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** サーバーが覚えているユーザーの情報 (start_app の答えと users/info の body)。 */
    fun user(tsid: String): Pair<JSONObject, JSONObject> {
        val start = call("PUT", "/api/v1/start_app", JSONObject().put("tsid", tsid).put("os", 1)).getJSONObject("body")
        val info = call("GET", "/api/v1/users/info/", headers = mapOf(
            "APP-USERS-INTEC-TSID" to tsid, "APP-USERS-INTEC-OTOKEN" to start.getString("otoken"))).getJSONObject("body")
        return start to info
    }
}

@RunWith(AppTestRunner::class)
class SplashTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.reset()
        Backend.forgetSdkPreferences()
    }

    private fun launch(extra: Long? = null, data: Uri? = null) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        intent.data = data
        extra?.let { intent.putExtra(popinfoMessageID, it) }
        AppHost.start(intent)
    }

    /** 出ているダイアログのうち、この文言のもの (SDK の同意ダイアログなど、ほかのものは見ない)。 */
    private fun dialogs(message: String): List<AlertDialog> = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .filter { it.isShowing && shadowOf(it).message?.toString() == message }

    @Test
    fun olderInstallTsidIsCarriedOverAndGoesToMain() {
        StubServer.start()
        val tsid = Backend.registerUser(bestScd = "S100001")
        context.getSharedPreferences("custom_preference", Context.MODE_PRIVATE).edit().putString("tsid", tsid).commit()
        val link = Uri.parse("carlifesquare://carcare")

        launch(extra = 42L, data = link)
        assertEquals(tsid, AppInfomation.tsid)
        assertTrue(AppInfomation.isFirstExeisUpdate)
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        AppHost.runUntil { FirebaseAnalytics.getInstance(context).loggedEvents.any { it.params?.getString("screen_name") == "SPLASH" } }

        AppHost.runUntil { AppHost.current is MainActivity }
        val main = AppHost.current!!
        assertEquals(link, main.intent.data)
        assertEquals(42L, main.intent.getLongExtra(popinfoMessageID, -1))
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(firstRunKey, false))
    }

    @Test
    fun maintenanceOpensMaintenanceScreen() {
        StubServer.start("app.maintenance=true")
        launch()
        AppHost.runUntil { AppHost.current is MaintenanceActivity }
        AppHost.current!!.findViewById<Button>(R.id.detailButton).performClick()
        AppHost.runUntil { AppHost.opened.isNotEmpty() }
        assertEquals(ENVIRONMENT.getSupportUrl(), AppHost.opened.single().dataString)
    }

    @Test
    fun newerServerVersionAsksForUpdate() {
        StubServer.start("app.android_version=\"8.1.0\"")
        launch()
        val message = context.getString(R.string.message_recommend_app_update)
        AppHost.runUntil { dialogs(message).isNotEmpty() }
        val update = dialogs(message).single()
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { AppHost.opened.isNotEmpty() }
        assertEquals(Intent.ACTION_VIEW, AppHost.opened[0].action)
        assertEquals(ENVIRONMENT.getGooglePlayUrl(), AppHost.opened[0].dataString)
        AppHost.runUntil { dialogs(message).any { it !== update } }
        assertTrue(AppHost.current is SplashActivity)
    }

    @Test
    fun newerServerVersionOfTwoPartsAsksForUpdateToo() {
        StubServer.start("app.android_version=\"8.1\"")
        launch()
        AppHost.runUntil { dialogs(context.getString(R.string.message_recommend_app_update)).isNotEmpty() }
    }

    @Test
    fun tsidWithoutMySSGoesToTheMap() {
        StubServer.start()
        val tsid = Backend.registerUser()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tsid", tsid).commit()
        launch()
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        assertTrue(AppHost.current!!.intent.getBooleanExtra(MYSSSTATUSIS0, false))
    }

    @Test
    fun afterFirstRunWaitsForPopinfoIdThenRoutesByMySS() {
        StubServer.start()
        val tsid = Backend.registerUser()
        // 前回の起動でプッシュは許可されたが、SDK の ID はまだない
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tsid", tsid).putBoolean(firstRunKey, true)
            .putBoolean("popinfo_enabled", true).commit()
        launch()
        AppHost.runUntil { AppHost.current is FirstStartUpActivity }
        assertTrue(AppHost.current!!.intent.getBooleanExtra(MYSSSTATUSIS0, false))
        // start_app は SDK の ID が出てから送られた (サーバーがその ID を覚えている)
        val id = Popinfo.getPopinfoId(context)
        assertTrue(!id.isNullOrEmpty())
        assertEquals(id, Backend.user(tsid).second.getJSONObject("id").getString("popinfoId"))
    }

    @Test
    fun takenOverUserSeesTheMessageThenTheAppEnds() {
        StubServer.start("app.new_user.take_over=\"1\"")
        val tsid = Backend.registerUser(bestScd = "S100001")
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tsid", tsid).putBoolean(firstRunKey, true).commit()
        launch()
        val splash = AppHost.current!!
        val message = context.getString(R.string.message_take_over)
        AppHost.runUntil { dialogs(message).isNotEmpty() }
        dialogs(message).single().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.runUntil { splash.isDestroyed }
        assertEquals(null, AppHost.current)
    }

    @Test
    fun unknownTsidShowsTheServerErrorAndRetries() {
        StubServer.start()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tsid", "0000").commit()
        launch()
        val message = "TSIDが不正です。(0000)"
        AppHost.runUntil { dialogs(message).isNotEmpty() }
        val error = dialogs(message).single()
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // 「はい」でもう一度 start_app を送り、また同じ答え
        AppHost.runUntil { dialogs(message).any { it !== error } }
        assertTrue(AppHost.current is SplashActivity)
        assertFalse(AppHost.current!!.isFinishing)
    }
}
