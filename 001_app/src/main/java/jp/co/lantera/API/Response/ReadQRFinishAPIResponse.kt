/*
 * Wraps the QR read-finish API response. isCompleted is true only when status is 1, while the test
 * helpers set AppInfomation.error to 404 or report completion without checking status.
 */
package jp.co.lantera.API.Response

import android.util.Log

import jp.co.lantera.common.AppInfomation

/**
 * QRコード読み込み終了APIのレスポンス構造体
 */
data class ReadQRFinishAPIResponse (
        val status: Int // QRコード決済完了判定。1:成功
): APIResponse{
    private val success = 1
    val isCompleted: Boolean
        get() = status == success

    // Test
    fun setUpDPayCancelForTest() {
        AppInfomation.error = 404
        Log.d("TestLog", "d払い承認取消設定 error : 404")
    }

    // Test
    fun isCompletedForTest(): Boolean {
        Log.d("TestLog", "擬似決済完了")
        return true
    }
}
