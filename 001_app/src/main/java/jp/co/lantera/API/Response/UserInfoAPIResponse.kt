package jp.co.lantera.API.Response

import android.util.Log
import java.io.Serializable

/**
 * @property id 識別ID
 * @property the_card コスモ・ザ・カード情報
 * @property login ログイン有効/無効
 * @property takeOver データ引き継ぎ機能利用可否
 * @property qrPay コスモ SS Pay
 */
data class UserInfoAPIResponse(
    var id: Id,
    var the_card: TheCard,
    var login: Login,
    var takeOver: TakeOver,
    var qrPay: QRPay
) : APIResponse {

    companion object {
        const val SETTING_COSMO_THE_CARD = "コスモSS Pay:コスモ・ザ・カード設定済"
        const val SETTING_CREDIT_CARD = "コスモSS Pay:クレジットカード設定済"
        const val SETTING_D_PAY = "コスモSS Pay:d払い設定済"
    }

    data class Id(var auth_id: String, var tsid: String, var popinfo_id: String, var b_cleID: String, var qr_code: String) : Serializable
    data class TheCard(var type: String) : Serializable
    data class Login(var state: String) : Serializable
    data class TakeOver(var state: String) : Serializable
    data class QRPay(var state: String) : Serializable

    /**
     * ログイン状態判定
     *
     * @return ログイン状態
     */
    fun isLogin(): Boolean {
        // ログイン状態が等しい場合
        return login.state == "1"
    }

    /**
     * データ引き継ぎ機能状態判定
     *
     * @return データ引き継ぎ機能状態
     */
    fun isTakeOver(): Boolean {
        return takeOver.state == "1"
    }

    /**
     * コスモ SS Pay設定状態判定
     *
     * @return コスモ SS Pay:コスモ・ザ・カード設定済
     */
    fun isEnableQRPay(): Boolean {
        // State "1" means the card is set and enabled, while "9" means the card is set but
        // disabled.
        return qrPay.state == "1"
    }

    /**
     * コスモ SS Pay設定状態判定
     *
     * @return コスモ SS Pay:クレジットカード設定済
     */
    private fun isCreditCardQRPay(): Boolean {
        return qrPay.state == "2"
    }

    /**
     * コスモ SS Pay設定状態判定
     *
     * @return コスモ SS Pay:d払い設定済
     */
    fun isDPaymentQRPay(): Boolean {
        return qrPay.state == "3"
    }

    /**
     * コスモ SS Pay設定状態判定
     *
     * @return コスモ SS Pay:無効状態
     */
    fun isDisableQRPay(): Boolean {
        return qrPay.state == "9"
    }

    /**
     * コスモ SS Pay設定状態判定
     *
     * @return コスモ SS Pay:コスモ・ザ・カード設定済（有効/無効）
     */
    private fun isTheCardQRPay(): Boolean {
        // State "9" (disabled) also counts as the card, so getAppPayInfo still shows the card
        // message when Pay is disabled.
        return isEnableQRPay() || isDisableQRPay()
    }

    /**
     * コスモ SS Pay設定状態判定
     *
     * @return コスモ SS Pay:コスモ・ザ・カード/クレジットカードが未登録
     */
    fun isUnregisteredQRPay(): Boolean {
        return qrPay.state == "0"
    }

    /**
     * コスモ SS Payステータス判定
     *
     * @return コスモ SS Payのステータスメッセージ
     */
    fun getAppPayInfo(): String {
        // Any state other than "1", "2", "3" or "9", including "0", leaves the message empty.
        var msg = ""
        if (isUnregisteredQRPay()) {
            msg = ""
        }
        else if(isTheCardQRPay()) {
            msg = SETTING_COSMO_THE_CARD
        }
        else {
            if(isCreditCardQRPay()){
                msg = SETTING_CREDIT_CARD
            }else{
                if(isDPaymentQRPay()){
                    msg = SETTING_D_PAY
                }
            }
        }
        return msg
    }


    /**
     * ログイン状態設定（TEST用）
     */
    fun setUpLoginStateForTest(){
        // Forces isLogin() to return true for this instance.
        login.state = "1"
        Log.d("TestLog", "ログインステータス設定 : ${login.state}")
    }

    /**
     * コスモ SS Pay状態設定（TEST用）
     */
    fun setUpQRPayStateForTest(state : String){
        // Overwrites the server state in place, so every Pay status check on this instance follows
        // the given value.
        qrPay.state = state
        Log.d("TestLog", "コスモSS Payステータス設定 : ${qrPay.state}")
    }
}
