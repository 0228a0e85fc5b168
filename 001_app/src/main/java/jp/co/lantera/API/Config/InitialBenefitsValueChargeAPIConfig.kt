/*
 * Sends the POST that charges the car wash card's initial benefit amount for one service station.
 * init places card_no, pin_cd and charge_value_amount into postParameter. perse builds a response
 * from the error and message fields. On a failure code it records the error in AppInfomation and
 * throws APIAccessException.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.InitialBenefitsValueChargeAPIResponse
import jp.co.lantera.common.AppInfomation
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * [APIConfig]の実装 洗車券初期サービス金額のチャージ実行APIとの通信処理
 */
class InitialBenefitsValueChargeAPIConfig(val authId:String, ssCode:String, private val card_no:String, private val pin_cd:String, private val charge_value_amount:Int) : APIConfig<InitialBenefitsValueChargeAPIResponse> {

    override var getParameter: String? = null
    override var postParameter: HashMap<String, Any>? = null
    /**
     * ssCode is placed in the path, so ssCode "123" gives
     * .../carwash/ss/123/prepaidCards/initialBenefitCharge.
     */
    override val url = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/carwash/ss/" + ssCode + "/prepaidCards/initialBenefitCharge"
    override var method: APIConfig.HTTPMethod = APIConfig.HTTPMethod.POST

    override fun perse(jsonString: String): InitialBenefitsValueChargeAPIResponse {

        val response_json = JSONObject(jsonString)
        val response: InitialBenefitsValueChargeAPIResponse?

        //errorとして0, 200以外の値が返ってきたらNG
        if(response_json.has("error") && (response_json.getInt("error") != 0 && response_json.getInt("error") != 200)){
            AppInfomation.checkRetryAPI(API_NAME)
            AppInfomation.retryAPI = API_NAME
            AppInfomation.error = response_json.getInt("error")
            AppInfomation.errorMessage = response_json.getString("message")
            response = null
        }else{
            response = InitialBenefitsValueChargeAPIResponse(response_json.getInt("error"), response_json.getString("message"))
        }


        //APIからのレスポンスをnullチェックして問題なければデータを返す
        if(response != null){
            return response
        }else{
            throw APIAccessException("InitialBenefitsValueChargeAPI:PerserException")
        }
    }

    companion object {
        /**
         * Stored as retryAPI so that retry handling can tell which request failed.
         */
        const val API_NAME = "InitialBenefitsValueChargeAPIConfig"
    }

    init {
        val postBody = HashMap<String, Any>()

        postBody["card_no"] = this.card_no
        postBody["pin_cd"] = this.pin_cd
        postBody["charge_value_amount"] = this.charge_value_amount

        postParameter = postBody
        method = APIConfig.HTTPMethod.POST
    }
}
