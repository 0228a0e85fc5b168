package jp.co.lantera

import android.content.Intent
import android.net.Uri

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.MessageButton
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener

import app.di.BaseApplication

import jp.co.lantera.common.AppActivityLifecycleCallbacks
import jp.co.lantera.common.appsFlyerEvent
import jp.co.lantera.common.inAppMessageEvent

/**
 * アプリケーションクラス
 * 各SDK（Braze・AppsFlyer）の初期化と、引継ぎ完了時の画面終了コールバックの登録を行う
 */
class MainApplication : BaseApplication() {

    companion object {
        // AppsFlyer DevKey
        private const val APPS_FLYER_DEV_KEY = "lanteraAppsFlyerDevKey"
        // Braze APIキー・エンドポイント
        private const val BRAZE_API_KEY = "lantera-braze-api-key"
        private const val BRAZE_ENDPOINT = "sdk.braze.example"
        // AppsFlyerのコンバージョンデータでマイSSコードを持つキー
        private const val APPS_FLYER_MYSS_KEY = "sscd"

        lateinit var shared: MainApplication
            private set

        // 別の世代の名前
        val instance: MainApplication get() = shared
    }

    /**
     * AppsFlyerから受け取ったマイSSコード
     * null: 未取得（appsFlyerEvent を待つ）、"": コードなし（取得失敗を含む）
     */
    var appFlyerMySS: String? = null

    override fun onCreate() {
        super.onCreate()
        shared = this

        // 引継ぎ完了時の画面終了
        registerActivityLifecycleCallbacks(AppActivityLifecycleCallbacks())

        // Braze
        Braze.configure(this, BrazeConfig.Builder()
            .setApiKey(BRAZE_API_KEY)
            .setCustomEndpoint(BRAZE_ENDPOINT)
            .build())
        registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())
        // インアップメッセージのタップはMainActivityへブロードキャストして画面遷移する
        BrazeInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(object : IInAppMessageManagerListener {
            override fun onInAppMessageClicked(inAppMessage: IInAppMessage): Boolean {
                return sendInAppMessageEvent(inAppMessage.uri)
            }

            override fun onInAppMessageButtonClicked(inAppMessage: IInAppMessage, button: MessageButton): Boolean {
                return sendInAppMessageEvent(button.uri)
            }
        })

        // AppsFlyer
        AppsFlyerLib.getInstance().init(APPS_FLYER_DEV_KEY, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                receiveAppFlyerMySS(conversionData?.get(APPS_FLYER_MYSS_KEY)?.toString() ?: "")
            }

            override fun onConversionDataFail(errorMessage: String?) {
                // 取得できない場合はコードなし
                receiveAppFlyerMySS("")
            }

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
            }

            override fun onAttributionFailure(errorMessage: String?) {
            }
        }, this)
        AppsFlyerLib.getInstance().start(this, APPS_FLYER_DEV_KEY, object : AppsFlyerRequestListener {
            override fun onSuccess() {
            }

            override fun onError(errorCode: Int, errorDesc: String) {
                // AppsFlyerに接続できずコンバージョンデータが届かない場合もコードなしとして通知する
                if (appFlyerMySS == null) {
                    receiveAppFlyerMySS("")
                }
            }
        })
    }

    /**
     * マイSSコードを保持して、待っている画面（AgreementFragment）へ通知する
     */
    private fun receiveAppFlyerMySS(myss: String) {
        appFlyerMySS = myss
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(appsFlyerEvent))
    }

    private fun sendInAppMessageEvent(uri: Uri?): Boolean {
        // URLがない場合はBrazeの処理に任せる
        if (uri == null) return false
        val intent = Intent(inAppMessageEvent)
        intent.putExtra("url", uri.toString())
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(true)
        return true
    }
}
