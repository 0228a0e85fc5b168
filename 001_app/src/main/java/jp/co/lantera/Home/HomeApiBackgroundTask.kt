package jp.co.lantera.Home

import jp.co.lantera.API.APIAccess
import jp.co.lantera.API.Config.LinkingBcleIDAPIConfig
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.quavalor.popinfo.sdk.PopinfoUtils

/**
 * ホームAPI取得後のバックグラウンド処理
 * Runs on its own thread, concurrently with HomeApiResultHandler's UI work. Nothing here waits for
 * that work.
 */
internal class HomeApiBackgroundTask(private val fragment: HomeFragment,
                                     private val homeAPI: HomeAPIResponse):()->Unit {
    override fun invoke() {
        // 会員IDをPopinfoに登録
        AddCustomerIdAction(fragment, homeAPI)()

        // B'CLE IDとPopinfo IDを紐付ける。結果は画面に反映しない
        if (homeAPI.isPossibleExecLinkBcleIdAPI()) {
            APIAccess.Access(LinkingBcleIDAPIConfig(homeAPI.customer.b_cleID)) {
                it.exceptionOrNull()?.let { e ->
                    println("LinkingBcleIDAPI : $e")
                }
            }
        }

        // お知らせエリア: 最新の未読Popinfoメッセージと未読Brazeカードを比べて表示する
        val context = fragment.context ?: return
        val view = fragment.view ?: return
        val noRead = PopinfoUtils.getPopinfoAllMessages(context)
            .filter { !it.read }
            .maxByOrNull { it.sentTime }
        fragment.getContentCards { cards ->
            // コントロールカード（表示内容なし）はお知らせ一覧と同じく対象外
            val card = cards.filter { !it.viewed && !it.isControl }.maxByOrNull { it.updated }
            NotificationAreaCallback(noRead, fragment, view)(card)
        }
    }
}
