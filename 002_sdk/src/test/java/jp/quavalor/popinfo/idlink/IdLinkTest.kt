package jp.quavalor.popinfo.idlink

import android.content.Intent
import android.net.Uri
import jp.co.lantera.AppHost
import jp.co.lantera.AppTestRunner
import jp.co.lantera.MainActivity
import jp.co.lantera.StubServer
import jp.quavalor.popinfo.sdk.SdkHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** ジョブ 6: ID 連携 (IdLink.addCustomerId → マニフェストの POPINFO_IDLINK_ENDPOINT の link/add)。 */
@RunWith(AppTestRunner::class)
class IdLinkTest {
    @Before
    fun setUp() {
        AppHost.reset()
        SdkHost.reset()
        StubServer.start()
    }

    @Test
    fun theLineIdOfADeepLinkIsLinkedOnce() {
        SdkHost.registerThroughFirstStart()
        // スプラッシュがディープリンクをそのまま渡してメイン画面を開く: line_id を会員 ID として結び付ける
        AppHost.start(Intent(SdkHost.context, MainActivity::class.java).setData(Uri.parse("carlifesquare://home?line_id=U4f2a")))
        AppHost.runFor(3000)

        // 結び付け済みの ID はもう一度足すと 409 (1)、ほかの ID は 201 (0)
        assertEquals(1, IdLink.addCustomerId(SdkHost.context, "LINE_U4f2a"))
        assertEquals(0, IdLink.addCustomerId(SdkHost.context, "LINE_U9999"))
    }
}
