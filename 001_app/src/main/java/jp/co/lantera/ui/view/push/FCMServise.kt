/*
 * Receives every FCM message and token for the app. Braze gets the first chance at each message,
 * and the rest go to Popinfo. Before that hand-off, messages flagged as having no detail are
 * recorded in the process-wide detailsById map, so other code can look them up by their id.
 */
package jp.co.lantera.ui.view.push

import popinfo.NoDetailInfo
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import jp.quavalor.popinfo.sdk.Popinfo

@Instrumented
class FCMServise: FirebaseMessagingService() {

    companion object {
        @JvmField
        val detailsById = HashMap<String, NoDetailInfo>()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        LogInstrumentation.i(FCMServise::class.java.name, "FCMervise $message / DATA : ${message.data}")

        // brazeに対応
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, message)) {
            // A message Braze accepts stops here, so it is neither recorded nor passed to Popinfo.
            return
        }

        // PopinfoからのMessageの場合にそのMessageの情報を
        // 内部で保持しておくようにする
        // key:value
        // * id : CPから指定したカスタムキーの値
        // * _infocd : Popinfo上で決まっているキー
        // * _sscd : 多頭化設定時で購読している多頭化のコード
        // * has_detail : 詳細の有無のフラグ
        val d = message.data
        // Only the exact string "false" counts, and id, _infocd and _sscd must all be present. A
        // repeated id overwrites the earlier entry, and nothing here removes entries.
        if (d["has_detail"] == "false") {
            val popinfoId = d["id"]
            if (popinfoId != null) {
                val infoCD = d["_infocd"]
                if (infoCD != null) {
                    val subscribedCD = d["_sscd"]
                    if (subscribedCD != null) {
                        detailsById[popinfoId] = NoDetailInfo(
                            infoCD = infoCD,
                            subscribeCode = subscribedCD,
                        )
                    }
                }
            }
        }
        Popinfo.fcmMessageHandler(this, message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LogInstrumentation.i(FCMServise::class.java.name, "onNewToken")
        Popinfo.setToken(this, token)
    }
}
