package request

import app.api.ApiConfig
import app.api.CouponApiConfig
import app.api.HttpMethod
import app.api.model.ApiResponse
import app.api.model.BestMyss
import app.api.model.Carwash
import app.api.model.CooperationStatus
import app.api.model.CosmoInfo
import app.api.model.FuelPrice
import app.api.model.HomeAPIResponse
import app.api.model.Myss
import app.api.model.OtherCouponAPIResponse
import app.api.model.Prices
import app.api.model.RefuelJudge
import app.api.model.RennoRiaAPIResponse
import app.api.model.TheCard
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * ホームのデータ（動いているアプリの HomeAPIConfig と同じ getTopPageData。firstflg は初回の表示なら 1）。
 * 給油クーポン（rennoRia）とほかのクーポン（otherCoupons）はクーポンの要求と同じ形なので CouponApiConfig が読む。
 */
class HomeRequest(firstflg: Int) : ApiConfig {
    override val url: String = ENVIRONMENT.getUnionAPIDomein() + "/api/v3/getTopPageData/" +
        AppPreferences.popinfoId + "/" + AppPreferences.tsid + "/" + AppPreferences.otoken + "/" + firstflg

    override val method: HttpMethod = HttpMethod.GET

    @Throws(ApiException::class)
    override fun parseResponse(jsonString: String): ApiResponse {
        val res = JSONObject(jsonString)
        if (res.has("error") && res.getInt("error") != 0 && res.getInt("error") != 200) {
            AppPreferences.checkRetryApi("HomeAPIConfig")
            AppPreferences.setRetryApi("HomeAPIConfig")
            AppPreferences.setError(res.getInt("error"))
            AppPreferences.setErrorMessage(res.getString("message"))
            throw ApiException("HomeAPIConfig:PerserException")
        }
        val body = res.getJSONObject("body")
        // best_myss が null ならベストマイ SS はない。d_flag がなければ 1
        val bestMyss = body.optJSONObject("best_myss")?.let {
            BestMyss(it.getString("code"), it.getString("name"), it.getInt("dispflg"), it.optString("scd"), it.optInt("d_flag", 1))
        }
        val myssJson = body.getJSONArray("myss")
        val myss = ArrayList<Myss>()
        for (i in 0 until myssJson.length()) {
            val ss = myssJson.getJSONObject(i)
            myss.add(Myss(ss.getString("code"), ss.getString("name"), ss.getInt("is_best"), ss.getInt("dispflg"), null))
        }
        // prices は 1 件のオブジェクトで来る
        val fuelJson = body.getJSONObject("fuel_price")
        val pricesJson = fuelJson.getJSONObject("prices")
        val prices = Prices(
            pricesJson.getString("type"), pricesJson.getString("high_octane"), pricesJson.getString("regular"),
            pricesJson.getString("diesel"), pricesJson.getString("kerosene"),
        )
        val fuelPrice = FuelPrice(fuelJson.getString("updated_at"), arrayOf(prices))
        val statusJson = body.optJSONArray("cooperation_status")
        val cooperationStatus = Array(statusJson?.length() ?: 0) {
            val status = statusJson!!.getJSONObject(it)
            CooperationStatus(status.getString("service_id"), status.getString("status"))
        }
        val refuelJudge = body.optJSONObject("refuel_judge")?.let {
            RefuelJudge(it.getString("display_datetime"), it.getInt("icon"), it.getString("message"))
        }
        val cosmoInfo = body.optJSONObject("cosmo_info")?.let {
            if (it.has("notice") && it.has("publish_start_date")) CosmoInfo(it.getString("notice"), it.getString("publish_start_date")) else null
        }
        val rennoRia = (CouponApiConfig(0).parseResponse(jsonString) as RennoRiaAPIResponse).rennoRia
        val otherCoupons = if (body.has("otherCoupons")) {
            (CouponApiConfig(1).parseResponse(jsonString) as OtherCouponAPIResponse).otherCoupons
        } else {
            emptyArray()
        }
        val carwash = body.optJSONObject("carwash")?.let {
            Carwash(if (it.has("initial_benefit_availability")) it.getBoolean("initial_benefit_availability") else null)
        }
        return HomeAPIResponse(
            TheCard(body.getJSONObject("the_card").getString("type")), bestMyss, myss, fuelPrice, cooperationStatus,
            refuelJudge, cosmoInfo, rennoRia, otherCoupons, carwash,
        )
    }
}
