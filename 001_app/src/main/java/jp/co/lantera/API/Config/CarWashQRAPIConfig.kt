/*
 * Describes the car-wash QR request for one SS code and parses its JSON reply into a one-time code
 * and card number. The GET method is fixed in init, and the URL is fixed at construction from
 * ssCode. perse either returns a full response or throws. On an error code, it first leaves the
 * failure details and retry name in AppInfomation for other code to read.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.CarWashQRAPIResponse
import jp.co.lantera.common.AppInfomation
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * @brief   洗車QRAPIのコンフィグラスクラス
 * @detail  1. コンストラクタ
 *          2. API通信先のURL、メソッド、引数を設定
 *          3. データをAPIレスポンスにパースする
 */
class CarWashQRAPIConfig(authId: String, ssCode: String) : APIConfig<CarWashQRAPIResponse>{


    // -------------------------------------------------------------------------
    //    定数
    // -------------------------------------------------------------------------
    companion object {
        /**
         * Key stored in AppInfomation.retryAPI when this API's reply reports an error.
         */
        const val API_NAME = "CarWashQRAPIConfig"
    }


    // -------------------------------------------------------------------------
    //    共通変数
    // -------------------------------------------------------------------------
    /**
     * @brief 共通データ
     */
    override lateinit var method: APIConfig.HTTPMethod
    override var getParameter: String? = null
    override var postParameter: HashMap<String, Any>? = null
    /**
     * For example, ssCode "45" gives the domain followed by "/api/v1/carwash/ss/45/qr".
     */
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/carwash/ss/" + ssCode + "/qr"

    /**
     * @brief 認証ID
     */
    val authId : String


    // --------------------------------------------------------------------
    //    コンストラクタ
    // --------------------------------------------------------------------
    init {

        // 認証IDを保持
        this.authId = authId

        // Methodを設定
        this.method = APIConfig.HTTPMethod.GET

    }


    // --------------------------------------------------------------------
    //    perse
    //    @detail APIから返ってきたレスポンスをJSONパースしてResponseClassにセットするメソッド
    //            パースできなかった場合はAPIAccessExceptionを投げる
    // --------------------------------------------------------------------
    override fun perse(jsonString: String): CarWashQRAPIResponse {

        // パース処理
        val json = JSONObject(jsonString)

        // Left null whenever the error branch runs, so the check below turns every error reply
        // into an APIAccessException.
        var carWashQRAPIResponse: CarWashQRAPIResponse? = null

        // 共通処理
        if (  json.has("error") &&
                json.getInt("error") != 0 &&
                json.getInt("error") != 200 ) {

            // Called while retryAPI still holds its earlier value, because the next line replaces
            // it.
            AppInfomation.checkRetryAPI(API_NAME)
            AppInfomation.retryAPI = API_NAME

            AppInfomation.error = json.getInt("error")
            // getString throws JSONException when the error reply has no message key.
            AppInfomation.errorMessage = json.getString("message")

        }
        else {

            val body = json.getJSONObject("body") ?: null

            if (body != null) {

                val onetimeCode = body.getString("one_time_code")
                // Read from the same card_no key that the issue-card reply uses for its card
                // number.
                val qrCardNo = body.getString("card_no")

                carWashQRAPIResponse = CarWashQRAPIResponse(onetimeCode, qrCardNo)
            }
        }

        // null check
        if ( carWashQRAPIResponse == null ) {
            throw APIAccessException("CarWashQRAPI:PerserException")
        }

        return carWashQRAPIResponse

    }

}
