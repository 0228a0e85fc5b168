package app.tracking

import com.appsflyer.attribution.AppsFlyerRequestListener

/**
 * AppsFlyer へのイベント送信の結果を受けるリスナー（結果では何もしない）.
 */
class EventLogListener(val kind: Int) : AppsFlyerRequestListener {
    override fun onSuccess() {
    }

    override fun onError(errorCode: Int, errorDesc: String) {
    }
}
