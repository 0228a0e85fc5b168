/*
 * Receives FCM tokens and messages, and sends each new token to Popinfo. Braze messages are
 * handled by Braze and stop there. Every other message goes on to Popinfo. Before that, a payload
 * with has_detail "false" and with id, _infocd and _sscd all present stores a NoDetailInfo under
 * its id in INFO_SET.
 */
package jp.co.lantera.Push

import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import jp.quavalor.popinfo.sdk.Popinfo

class FCMServise : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        println("FCM_PUSH")
        Popinfo.setToken(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        println("FCM_PUSH")
        println("FCMervise ${remoteMessage} / DATA : ${remoteMessage?.data}");

        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage!!)) {
            return;
        }

        val data = remoteMessage.getData();

        if (data != null && data.get("has_detail") == "false") {
            if (data.get("id") != null &&
                data.get("_infocd") != null &&
                data.get("_sscd") != null
            ) {
                INFO_SET[data.get("id")!!] =
                    NoDetailInfo(data.get("_infocd")!!, data.get("_sscd")!!);
            }
        }
        Popinfo.fcmMessageHandler(this, remoteMessage)
    }

    companion object{
        /**
         * This map is shared through the companion object, and a repeated id overwrites the
         * earlier entry.
         */
        var INFO_SET = HashMap<String, NoDetailInfo>()

    }
}
