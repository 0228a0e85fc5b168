/*
 * Holds the QR payment info API response and derives values from it. expirationInfo parses
 * tokenUsableEndAt as a Japan-locale "yyyy/MM/dd HH:mm:ss" timestamp and subtracts the current
 * time, and polling() turns a zero interval into null. The test helpers either write error state
 * into the shared AppInfomation object or return a copy of the response whose polling is 0.0.
 */
package jp.co.lantera.API.Response

import android.util.Log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.lantera.common.AppInfomation

/**
 * QRコード決済時残情報APIのレスポンス構造体
 */
data class QRPaymentInfoAPIResponse (
    val type: Int,
    val qrCode: String,
    val pan: String,
    val creditBrand: String,
    val tokenUsableEndAt: String,
    val paymentToken: String,
    val polling: Double // ポーリングインターバル
): APIResponse{
    val cardInfo: String
        get() = pan

    // トークン有効期限までの残り時間（ミリ秒）
    val expirationInfo: Long
        get() {
            val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN)
            val endTime = dateFormat.parse(tokenUsableEndAt)

            // The result turns negative once the end time has passed; for example, an end time 10
            // seconds ago gives -10000.
            return endTime!!.time - Date().time
        }

    // 0.0 の場合は null を返す
    fun polling(): Double? = if (this.polling == 0.0) { null } else { polling }

    // Test
    fun setUpCreditCardExpiredForTest() {
        AppInfomation.error = 400
        AppInfomation.errorMessage = "MWN01ZZ0002"
        Log.d("TestLog", "提携カード有効期限切れ設定 error : 400,  message : MWN01ZZ0002")
    }

    // Test
    fun setUpPollingIntervalForTest() : QRPaymentInfoAPIResponse {
        Log.d("TestLog", "ポーリングインターバル値設定 : 0.0")
        // The copy's polling() returns null because its interval is 0.0.
        return QRPaymentInfoAPIResponse(type, qrCode, pan, creditBrand, tokenUsableEndAt, paymentToken,
            0.0)
    }

}
