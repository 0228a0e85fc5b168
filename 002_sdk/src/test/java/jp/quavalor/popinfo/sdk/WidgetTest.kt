package jp.quavalor.popinfo.sdk

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.R
import jp.co.lantera.SplashActivity
import jp.co.lantera.StubServer
import jp.co.lantera.common.popinfoMessageID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

/** ジョブ 6: ホーム画面のウィジェットが最新のメッセージを出し、タップでそのメッセージを開く。 */
@RunWith(AppTestRunner::class)
@Config(shadows = [WidgetTest.HomeScreenWidgets::class])
class WidgetTest {
    /**
     * 端末の代役: Robolectric は提供元の名前による更新 (updateAppWidget(ComponentName, ...)) を何もせずに捨てるので、
     * 端末と同じく、その提供元のウィジェットすべてに当てる。
     */
    @Implements(AppWidgetManager::class)
    class HomeScreenWidgets : ShadowAppWidgetManager() {
        @Implementation
        protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) =
            updateAppWidget(getAppWidgetIds(provider), views)
    }

    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        StubServer.start()
    }

    @Test
    fun theWidgetShowsTheLatestMessageAndATapOpensIt() {
        SdkHost.registerThroughFirstStart()
        // 利用者がホーム画面にウィジェットを置く
        val widgets = shadowOf(AppWidgetManager.getInstance(SdkHost.context))
        val widget = widgets.createWidget(PopinfoWidget::class.java, R.layout.popinfo_widget)
        val message = { widgets.getViewFor(widget).findViewById<TextView>(R.id.message).text.toString() }

        SdkHost.deliverToFcmService(SdkHost.popinfoMessage("5002", "夏の洗車キャンペーン開催中"))
        AppHost.runUntil { message() == "夏の洗車キャンペーン開催中" }

        // タップ: アプリのコールバックがメッセージ ID 付きでアプリを開き、SDK はウィジェットからの開封を記録する
        widgets.getViewFor(widget).findViewById<View>(R.id.background).performClick()
        AppHost.runUntil { AppHost.current is SplashActivity }
        assertEquals(5002L, AppHost.current!!.intent.getLongExtra(popinfoMessageID, -1))
        assertTrue(("_S.push.open" to "id=5002&src=widget") in SdkHost.recordedEvents())
    }
}
