/*
 * Describes the prepaid car-wash card issue request for one SS code and turns its JSON reply into
 * a card number and PIN. The caller takes the POST method, the URL and the auth ID from this
 * object, sends the request, then passes the reply text to perse. On an error reply, perse stores
 * the code and message in the shared AppInfomation state and then throws.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.CarWashIssueCardAPIResponse
import jp.co.lantera.common.AppInfomation
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * @brief   洗車券発券APIのコンフィグラスクラス
 * @detail  1. コンストラクタ
 *          2. API通信先のURL、メソッド、引数を設定
 *          3. データをAPIレスポンスにパースする
 */
class CarWashIssueCardAPIConfig(authId: String, ssCode: String) : APIConfig<CarWashIssueCardAPIResponse>{


    // -------------------------------------------------------------------------
    //    定数
    // -------------------------------------------------------------------------
    companion object {
        /**
         * Recorded in AppInfomation as the API to retry when a reply carries an error.
         */
        const val API_NAME = "CarWashIssueCardAPIConfig"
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
     * Built once at construction. For example, ssCode "123" gives the domain followed by
     * "/api/v1/carwash/ss/123/prepaidCards".
     */
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/carwash/ss/" + ssCode + "/prepaidCards"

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
        this.method = APIConfig.HTTPMethod.POST

    }


    // --------------------------------------------------------------------
    //    perse
    //    @detail APIから返ってきたレスポンスをJSONパースしてResponseClassにセットするメソッド
    //            パースできなかった場合はAPIAccessExceptionを投げる
    // --------------------------------------------------------------------
    override fun perse(jsonString: String): CarWashIssueCardAPIResponse {

        // パース処理
        val json = JSONObject(jsonString)

        // A reply fails only when it has an error key whose value is neither 0 nor 200. For
        // example, 200 or a missing key goes on to read body, while 500 takes the error branch and
        // leaves this null.
        var carWashIssueCardAPIResponse: CarWashIssueCardAPIResponse? = null

        // 共通処理
        if (  json.has("error") &&
                json.getInt("error") != 0 &&
                json.getInt("error") != 200 ) {

            // Runs before retryAPI is overwritten, so any earlier value is still set when it is
            // called.
            AppInfomation.checkRetryAPI(API_NAME)
            AppInfomation.retryAPI = API_NAME

            AppInfomation.error = json.getInt("error")
            AppInfomation.errorMessage = json.getString("message")

        }
        else {

            val body = json.getJSONObject("body") ?: null

            if (body != null) {

                // org.json getString throws JSONException when a key is absent, so a body lacking
                // card_no or pin_cd fails with that exception rather than APIAccessException.
                val cardNo = body.getString("card_no")
                val pinCd = body.getString("pin_cd")

                carWashIssueCardAPIResponse = CarWashIssueCardAPIResponse(cardNo, pinCd)
            }
        }

        // null check
        if ( carWashIssueCardAPIResponse == null ) {
            throw APIAccessException("CarWashIssueCardAPI:PerserException")
        }

        return carWashIssueCardAPIResponse

    }

}
