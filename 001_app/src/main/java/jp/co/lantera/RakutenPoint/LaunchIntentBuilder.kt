/*
 * Builds the Intents that open the point-card app. build() aims a VIEW deep link at that app's
 * package and asks PackageManager whether an activity there can take it. If none can, it returns a
 * store-page Intent instead. appId and appKey are optional chained setters that only build()
 * reads; build(uri) ignores them.
 */
package jp.co.lantera.RakutenPoint

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * 楽天ポイントアプリカード表示アクティビティーを起動するIntent Builder.
 */
class LaunchIntentBuilder(val context: Context) {

    /**
     * APP_ID
     */
    private var appId: String? = null
    /**
     * APP_KEY
     */
    private var appKey: String? = null

    /**
     * APP_ID を設定する
     */
    fun appId(appId: String): LaunchIntentBuilder {
        // Returns this so the setters chain, e.g.
        // LaunchIntentBuilder(ctx).appId(id).appKey(key).build().
        this.appId = appId
        return this
    }

    /**
     * APP_KEY を設定する
     */
    fun appKey(appKey: String): LaunchIntentBuilder {
        this.appKey = appKey
        return this
    }

    /**
     * 楽天ポイントカードアプリ起動用の[Intent]を作成する.
     *
     * @return 起動用[Intent]
     */
    fun build(): Intent {
        val uriBuilder = Uri.Builder()
                .scheme(RakutenPointCardUtils.DEEP_LINK_SCHEME)
                .authority(RakutenPointCardUtils.DEEP_LINK_AUTHORITY)
        // The path and both query parameters are added only when both values are non-empty;
        // otherwise the URI keeps just the scheme app and the authority rakutenppa.
        if (!appId.isNullOrEmpty() && !appKey.isNullOrEmpty()) {
            uriBuilder.path(RakutenPointCardUtils.DEEP_LINK_PATH)
                    .appendQueryParameter(RakutenPointCardUtils.DEEP_LINK_PARAMETER_APP_ID,
                            appId)
                    .appendQueryParameter(RakutenPointCardUtils.DEEP_LINK_PARAMETER_APP_KEY,
                            appKey)
        }
        val intent = Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setPackage(RakutenPointCardUtils.PACKAGE_NAME)
                .setData(uriBuilder.build())
        val packageManager = context.packageManager
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity could reach.
        val resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY)

        return when(resolveInfo.isEmpty()) {
            true -> {// 該当するパッケージのインストールなし
                // The fallback Intent carries no package restriction and no task flags.
                Intent(Intent.ACTION_VIEW
                    , Uri.parse(RakutenPointCardUtils.URL_GOOGLE_PLAY))
            }
            else -> intent
        }
    }
    /**
     * 指定したURIを開く[Intent]を作成する.
     *
     * @param uri 開くURI
     * @return 起動用[Intent]
     */
    fun build(uri: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    }
}
