/*
 * Builds the GET request for the home screen data and turns its JSON reply into a HomeAPIResponse.
 * The constructor assembles the URL once from the API domain, the Popinfo ID, AppInfomation.tsid,
 * AppInfomation.oneTimeToken and firstflg, so those values must be set before the object is
 * created. perse first checks the reply's error code. A code other than 0 or 200 is written into
 * AppInfomation for retry handling, and an APIAccessException is thrown. Otherwise each body
 * section is read into its nested response type, and the finished response is cached in
 * AppInfomation.homeAPIResponse before it is returned.
 */
package jp.co.lantera.API.Config

import jp.co.lantera.API.APIAccessException
import jp.co.lantera.API.Response.HomeAPIResponse
import jp.co.lantera.MainApplication
import jp.co.lantera.common.AppInfomation
import jp.quavalor.popinfo.sdk.Popinfo
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * [APIConfig]の実装 ホーム画面データ取得通信の実装
 */
class HomeAPIConfig(firstflg : Int) : APIConfig<HomeAPIResponse> {

    /**
     * Assigned only in init, so a later change to the token or tsid in AppInfomation does not
     * reach an object that already exists.
     */
    override var url : String
    override var method: APIConfig.HTTPMethod = APIConfig.HTTPMethod.GET
    override var getParameter : String? = null
    override var postParameter : HashMap<String,Any>? = null

    override fun perse(jsonString: String): HomeAPIResponse {

        //レスポンスのJsonをパース
        val response_json : JSONObject? = JSONObject(jsonString)
        val home_data : HomeAPIResponse?

        if(response_json!!.has("error") && (response_json.getInt("error") != 0 && response_json.getInt("error") != 200)){
            // This call runs before retryAPI is overwritten with this API's name, so it sees
            // whatever value was stored before.
            AppInfomation.checkRetryAPI("HomeAPIConfig")
            AppInfomation.retryAPI = "HomeAPIConfig"
            AppInfomation.error = response_json.getInt("error")
            // getString throws JSONException if message is missing, so an error reply must carry
            // both error and message.
            AppInfomation.errorMessage = response_json.getString("message")
            throw APIAccessException("HomeAPIConfig:PerserException")
        }else{
            val body = response_json.getJSONObject("body")
            home_data = if(body != null) {
                //各種パース処理を実行してレスポンスデータクラスを作成
                val customer_data = body.getJSONObject("customer")
                val customer = HomeAPIResponse.Customer(customer_data.getString("tsid"), customer_data.getString("b_cleID"), customer_data.getString("qr_code"))

                val the_card_data = body.getJSONObject("the_card")
                val the_card = HomeAPIResponse.The_card(the_card_data.getString("type"))

                val point_data = body.getJSONObject("point")
                val point = HomeAPIResponse.Point(point_data.getString("number"))

                // get throws if best_myss is absent, so the key must be present. A JSON null
                // prints as "null", which leaves best_myss null instead of failing.
                val best_myss_data = body.get("best_myss")
                val best_myss: HomeAPIResponse.Best_myss?
                if(best_myss_data.toString() != "null") {
                    val best_myss_json = body.getJSONObject("best_myss")
                    //d_flagが無い場合は1として扱う
                    best_myss = HomeAPIResponse.Best_myss(best_myss_json.getString("code"), best_myss_json.getString("name"), best_myss_json.getInt("dispflg"), best_myss_json.getString("scd"), (if(best_myss_json.has("d_flag")){best_myss_json.get("d_flag")}else{""}).let { if (it == "") 1 else it as Int })
                } else {
                    best_myss = null
                }

                val myss_json = body.getJSONArray("myss")
                val myss_temp = ArrayList<HomeAPIResponse.Myss>()
                // For an empty array the range is 0..-1, so the loop does nothing and myss becomes
                // an empty array.
                for(i in 0..(myss_json.length() - 1)) {
                    val myss_elm = myss_json.getJSONObject(i)
                    myss_temp.add(HomeAPIResponse.Myss(myss_elm.getString("code"), myss_elm.getString("name"), myss_elm.getInt("is_best"), myss_elm.getInt("dispflg")))
                }
                val myss = myss_temp.toTypedArray()

                val fuel_price_data = body.getJSONObject("fuel_price")
                val fuel_price_prices_json = fuel_price_data.getJSONObject("prices")
                val fuel_price_prices_temp = ArrayList<HomeAPIResponse.Fuel_price.Prices>()

                fuel_price_prices_temp.add(HomeAPIResponse.Fuel_price.Prices(fuel_price_prices_json.getString("type"), fuel_price_prices_json.getString("high_octane"), fuel_price_prices_json.getString("regular"), fuel_price_prices_json.getString("diesel"), fuel_price_prices_json.getString("kerosene")))
                val fuel_price_prices = fuel_price_prices_temp.toTypedArray()

                //fuel_priceのpricesはオブジェクト1件で返るため配列に詰めて渡す
                val fuel_price = HomeAPIResponse.Fuel_price(fuel_price_data.getString("updated_at"), fuel_price_prices)

                val fuel_coupon_data = body.get("fuel_coupon")
                var fuel_coupon: HomeAPIResponse.Fuel_coupon?
                if(fuel_coupon_data.toString() != "null") {
                    val fuel_coupon_json = body.getJSONObject("fuel_coupon")

                    //refuelpinが無かったらデータ自体がない
                    if (!fuel_coupon_json.has("refuelpin")) {
                        fuel_coupon = null
                    } else {
                        val refuelpin = fuel_coupon_json.getString("refuelpin")
                        val name = fuel_coupon_json.getString("name")
                        val shortDescription = fuel_coupon_json.getString("shortDescription")
                        val qr_code = fuel_coupon_json.getString("qr_code")
                        val usableStartAt = fuel_coupon_json.getString("usableStartAt")
                        val usableEndAt = fuel_coupon_json.getString("usableEndAt")
                        val description = fuel_coupon_json.getString("description")
                        val type = fuel_coupon_json.getInt("type")
                        val couponUseAPIUrls_json = fuel_coupon_json.getJSONArray("couponUseAPIUrls")
                        val fuel_coupon_couponUseAPIUrl = ArrayList<String>()
                        val couponUseAPIUrls_count = couponUseAPIUrls_json.length()
                        // With zero URLs the loop is skipped and couponUseAPIUrls becomes an empty
                        // array, not null.
                        if(couponUseAPIUrls_count > 0) {
                            for (j in 0..(couponUseAPIUrls_count - 1)) {
                                fuel_coupon_couponUseAPIUrl.add(couponUseAPIUrls_json.getString(j))
                            }
                        }
                        val couponUseAPIUrls = fuel_coupon_couponUseAPIUrl.toTypedArray()
                        fuel_coupon = HomeAPIResponse.Fuel_coupon(type, qr_code, refuelpin, name, shortDescription, description, usableStartAt, usableEndAt,couponUseAPIUrls)
                    }
                } else {
                    fuel_coupon = null
                }

                val other_coupon_json = body.getJSONArray("other_coupon")
                val other_coupon_temp = ArrayList<HomeAPIResponse.Other_coupon>()
                for(i in 0..(other_coupon_json.length() - 1)) {
                    val other_coupon_elm = other_coupon_json.getJSONObject(i)
                    // saleoption is the only optional field here and becomes null when absent.
                    // Each of the other keys must be present in every element, or the whole parse
                    // throws.
                    other_coupon_temp.add(HomeAPIResponse.Other_coupon(other_coupon_elm.getString("name"), other_coupon_elm.getString("shortDescription"), other_coupon_elm.getString("description"), other_coupon_elm.getString("usableStartAt"), other_coupon_elm.getString("usableEndAt"), other_coupon_elm.getInt("category"), other_coupon_elm.getString("iconPath") ,other_coupon_elm.getString("uuid"), other_coupon_elm.getInt("salevalue"), if(other_coupon_elm.has("saleoption")){other_coupon_elm.getString("saleoption")}else{null} ,other_coupon_elm.getInt("usableCount"), other_coupon_elm.getString("hash") ,other_coupon_elm.getInt("type") ))
                }
                val other_coupon = other_coupon_temp.toTypedArray()

                // refuel_judge is optional and becomes null when the key is missing. cosmo_info on
                // the next line is different: it must be present, though it may be JSON null.
                val refuel_judge = if (body.has("refuel_judge")) {
                    val refuel_judge_json = body.getJSONObject("refuel_judge")
                    HomeAPIResponse.Refuel_judge(refuel_judge_json.getString("display_datetime"), refuel_judge_json.getInt("icon"), refuel_judge_json.getString("message"))
                } else {
                    null
                }

                val cosmo_info_data = if (body.get("cosmo_info").toString() != "null") { body.getJSONObject("cosmo_info") } else { null }
                // Cosmo_info is built only when both notice and publish_start_date exist. If
                // either is missing, the notice is dropped.
                val cosmo_info = if (cosmo_info_data?.has("notice") == true && cosmo_info_data?.has("publish_start_date") == true) { HomeAPIResponse.Cosmo_info(cosmo_info_data?.getString("notice"), cosmo_info_data?.getString("publish_start_date")) } else { null }

                // Stays null when the body has no carwash key.
                var carwash: HomeAPIResponse.CarWash? = null
                if (body.has("carwash")) {
                    val carwashJson: JSONObject? = body.getJSONObject("carwash")

                    carwash = if (carwashJson != null) {
                        // The nullable fields become null when they are absent or JSON null.
                        // dt_carwash_flag, hand_carwash_flag, initial_benefit_used and the two
                        // boolean flags are required, and a missing one throws.
                        val value_amount_sum = if (carwashJson.has("value_amount_sum") && !carwashJson.isNull("value_amount_sum")) carwashJson.getInt("value_amount_sum") else null
                        val value_amount_alert_border = if (carwashJson.has("value_amount_alert_border") && !carwashJson.isNull("value_amount_alert_border")) carwashJson.getInt("value_amount_alert_border") else null
                        val initial_benefit_value = if (carwashJson.has("initial_benefit_value") && !carwashJson.isNull("initial_benefit_value")) carwashJson.getInt("initial_benefit_value") else null
                        val card_no = if (carwashJson.has("card_no") && !carwashJson.isNull("card_no")) carwashJson.getString("card_no") else null
                        val pin_cd = if (carwashJson.has("pin_cd") && !carwashJson.isNull("pin_cd")) carwashJson.getString("pin_cd") else null
                        val dt_carwash_flag = carwashJson.getInt("dt_carwash_flag")
                        val hand_carwash_flag = carwashJson.getInt("hand_carwash_flag")
                        val value_expire_datetime = if (carwashJson.has("value_expire_datetime") && !carwashJson.isNull("value_expire_datetime")) carwashJson.getString("value_expire_datetime") else null
                        val initial_benefit_used = carwashJson.getInt("initial_benefit_used")
                        val carwash_initial_benefit_charges_flag= carwashJson.getBoolean("carwash_initial_benefit_charges_flag")
                        val onboarding_flag = carwashJson.getBoolean("onboarding_flag")
                        // Defaults to 0 when absent, but a JSON null here is not handled like the
                        // nullable fields above.
                        val carwash_charge_discontinued_flag = if (carwashJson.has("carwash_charge_discontinued_flag")) carwashJson.getInt("carwash_charge_discontinued_flag") else 0

                        // The constructor order differs from the order the values are read.
                        // value_amount_sum comes third, and value_amount_alert_border and
                        // initial_benefit_value come near the end, so arguments must be matched by
                        // position.
                        HomeAPIResponse.CarWash(
                            card_no,
                            pin_cd,
                            value_amount_sum,
                            dt_carwash_flag,
                            hand_carwash_flag,
                            value_expire_datetime,
                            initial_benefit_used,
                            carwash_initial_benefit_charges_flag,
                            onboarding_flag,
                            value_amount_alert_border,
                            initial_benefit_value,
                            carwash_charge_discontinued_flag
                        )
                    } else {
                        null
                    }
                }

                // Arguments follow the HomeAPIResponse constructor order, with null passed for any
                // optional section that was absent.
                HomeAPIResponse(customer, the_card, point, best_myss, myss, fuel_price, fuel_coupon, other_coupon, refuel_judge, cosmo_info, carwash)
            } else {
                null
            }
        }


        //APIからのレスポンスをnullチェックして問題なければデータを返す
        if(home_data != null){
            //AppInfomationにレスポンスデータを保存してから返す
            AppInfomation.homeAPIResponse = home_data
            return home_data
        }else{
            throw APIAccessException("PerserException")
        }
    }

    init {
        // The result has the form
        // domain/api/v3/getTopPageData/{popinfoId}/{tsid}/{token}/{firstflg}. For example,
        // firstflg 1 appends "1" with no trailing slash.
        url = ENVIRONMENT.getUnionAPIDomein() + "/api/v3/getTopPageData/"
        url += Popinfo.getPopinfoId(MainApplication.shared.applicationContext) + "/"
        url += AppInfomation.tsid + "/"
        url += AppInfomation.oneTimeToken + "/"
        url += firstflg
    }
}
