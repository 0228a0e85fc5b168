/*
 * Holds the constants that LaunchIntentBuilder assembles into the deep link and the store
 * fallback, plus an installed check on the same package name.
 */
package jp.co.lantera.RakutenPoint

import android.content.Context
import android.content.pm.PackageManager

/**
 * 楽天ポイントアプリ関連のユーティリティークラス.
 */
object RakutenPointCardUtils {

    /**
     * 楽天ポイントカードの確認・表示に必要なAPP_ID
     */
    const val APP_ID: String = "YOUR_APP_ID"

    /**
     * 楽天ポイントカードの確認・表示に必要なAPP_KEY
     */
    const val APP_KEY: String = "YOUR_APP_KEY"

    /**
     * 楽天ポイントアプリのGoogle play.
     */
    const val URL_GOOGLE_PLAY = "market://details?id=jp.co.rakuten.pointpartner.app"

    /**
     * 楽天ポイントアプリのパッケージ名.
     */
    const val PACKAGE_NAME = "jp.co.rakuten.pointpartner.app"
    
    /**
     * 楽天ポイントアプリをDeep Linkで呼び出すためのscheme.
     */
    const val DEEP_LINK_SCHEME  = "app"

    /**
     * 楽天ポイントアプリをDeep Linkで呼び出すためのauthority.
     */
    const val DEEP_LINK_AUTHORITY  = "rakutenppa"

    /**
     * 楽天ポイントアプリをDeep Linkで呼び出すためのpath.
     */
    const val DEEP_LINK_PATH = "barcode"

    /**
     * ポイントパートナーアプリをDeep Linkで呼び出す際に[APP_ID]をセットするためのキー.
     */
    const val DEEP_LINK_PARAMETER_APP_ID = "app_id"

    /**
     * ポイントパートナーアプリをDeep Linkで呼び出す際に[APP_KEY]をセットするためのキー.
     */
    const val DEEP_LINK_PARAMETER_APP_KEY = "app_key"

    /**
     * 楽天ポイントカードアプリがInstall済かを判定する.
     *
     * @param context [Context]
     * @return true: install済 false: 未install
     */
    fun isPointPartnerAppInstalled(context: Context): Boolean {
        // getPackageInfo throws NameNotFoundException when the package is unknown, and the empty
        // catch leaves isInstalled false. The result is therefore true only when the lookup
        // returns normally.
        var isInstalled = false
        val packageManager = context.packageManager
        try {
            packageManager.getPackageInfo(PACKAGE_NAME, 0)
            isInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return isInstalled
    }
}
