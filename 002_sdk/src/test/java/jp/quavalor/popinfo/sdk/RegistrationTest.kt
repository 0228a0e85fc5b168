package jp.quavalor.popinfo.sdk

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.R
import jp.co.lantera.StubServer
import jp.co.lantera.common.AppInfomation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** ジョブ 1: 同意ダイアログと端末登録 (id_request → id_activate → popinfo ID)。 */
@RunWith(AppTestRunner::class)
class RegistrationTest {
    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        AppInfomation.popinfoID = ""
        StubServer.start()
    }

    @Test
    fun theOptInDialogsAndTheRegistrationGiveTheAppItsPopinfoId() {
        val activity = SdkHost.launchToFirstStart()
        activity.findViewById<Button>(R.id.useButton).performClick()

        // 同意 → プッシュ通知 → 位置情報 の順にダイアログが出る
        val titles = mutableListOf<String>()
        var previous: AlertDialog? = null
        repeat(3) {
            AppHost.runUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != previous && it.isShowing } }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            titles += shadowOf(dialog).title.toString()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            previous = dialog
        }
        assertEquals(listOf("お知らせ", "プッシュ通知", "位置情報"), titles)

        // 登録が済むとアプリは (getDeviceIDEvent を受けて) その ID で先へ進む
        AppHost.runUntil { AppInfomation.popinfoID.isNotEmpty() }
        val popinfoId = Popinfo.getPopinfoId(activity)
        assertEquals(popinfoId, AppInfomation.popinfoID)
        assertTrue(PopinfoSettingUtils.isPushEnabled(activity))
        val status = SdkHost.serverStatus(popinfoId!!)
        assertEquals("OK", status.getString("status"))
        assertTrue(status.getJSONObject("result").getBoolean("push_enabled"))
    }

    @Test
    fun aFailedRegistrationIsRetriedByItsAlarm() {
        // SDK のサーバーがアプリを知らない間は id_request が断られる
        StubServer.start("sdk.apps=[]")
        val activity = SdkHost.launchToFirstStart()
        activity.findViewById<Button>(R.id.useButton).performClick()
        AppHost.runUntil { SdkHost.hasAlarm(PopinfoService.ACTION_GET_POPINFO_ID) }
        assertNull(Popinfo.getPopinfoId(activity))

        // サーバーが戻り、5 分後のアラームで登録がやり直される
        StubServer.start()
        SdkHost.fireAlarm(PopinfoService.ACTION_GET_POPINFO_ID)
        AppHost.runUntil { AppInfomation.popinfoID.isNotEmpty() }
        assertEquals("OK", SdkHost.serverStatus(Popinfo.getPopinfoId(activity)!!).getString("status"))
    }
}
