/*
 * Holds the latest Android app version string and the maintenance-mode flag from the API.
 */
package jp.co.lantera.API.Response

import android.util.Log

/**
 * @property android 最新アプリバージョン情報
 * @property maintenance アプリのメンテナンスモード状態
 */
data class VersionUpAPIResponse(
    var android: String,
    var maintenance: Boolean
) : APIResponse {

    /**
     * メンテナンスモード設定（TEST用）
     */
    fun setUpAppMaintenanceForTest(){
        // Overwrites the received flag, and this class never sets it back to false.
        maintenance = true
        Log.d("TestLog", "アプリメンテナンスモード設定")
    }
}
