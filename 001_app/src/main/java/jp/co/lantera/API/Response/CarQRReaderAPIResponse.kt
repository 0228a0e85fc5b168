/*
 * Models vehicle inspection certificate data read from a QR code, with the server's error code and
 * message in the same object. Every constructor property except the manufacturer list is a var.
 * The two test helpers therefore overwrite the digitization flag and error fields in place, which
 * changes what isElectricCarInspection returns afterwards.
 */
package jp.co.lantera.API.Response

import android.util.Log

data class CarQRReaderAPIResponse(
        var livingData: String,
        var plate_number: String,
        var chassis_number: String,
        var motor_model: String,
        // タイプ指定番号
        var type_designation_number: String,
        // 分類区分番号
        var classification_division_number: String,
        var model_code: Int,
        var model_name: String,
        // 製造者リスト
        val manufactures: Array<Manufacture>,
        // 車両重量
        var weight: Int,
        // 初度登録年月
        var first_registration_on: String,
        var expiry_on: String,
        var qr_data: String,
        // 電子車検対応フラグ, "1" = 対応
        var digitization_flag: String,
        // サーバーのエラーコード
        var errorCode: Int,
        // サーバーのエラーメッセージ
        var errorMessage: String
) : APIResponse {
    /**
     * A manufacturer entry that also implements APIResponse, so the manufactures array can be
     * serialized with its parent.
     */
    data class Manufacture(
            var manufacturer_id: Int,
            var manufacturer_name: String
    ) : APIResponse

    /**
     * 車検証が電子車検対応か取得
     */
    fun isElectricCarInspection() = digitization_flag == "1"

    /**
     * 車検証が電子車検対応と設定 テスト用
     */
    fun setUpElectricCarInspectionCertificateForTest() {
        // Only the exact string "1" makes isElectricCarInspection return true.
        digitization_flag = "1"
        Log.d("TestLog", "電子車検証設定 : $digitization_flag")
    }

    /**
     * API エラー設定 テスト用
     * @param errorCode エラーコード
     * @param errorMessage エラーメッセージ
     */
    fun setUpErrorForTest(errorCode: Int, errorMessage: String) {
        this.errorCode = errorCode
        this.errorMessage = errorMessage
        Log.d("TestLog", "エラー設定 : $errorCode | $errorMessage")
    }
}
