package app.api

import app.api.model.ApiResponse
import app.api.model.MYSSRegistrationUpdateAPIResponse
import app.api.model.UserRegistrationUpdateAPIResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONObject
import unnamed.ENVIRONMENT
import java.util.Random

/**
 * 起動・初回起動の要求（動いているアプリの設定と同じ）。
 * kind 0：利用者の登録の更新（UserRegistrationUpdateAPIConfig の start_app）。応答は UserRegistrationUpdateAPIResponse。
 * kind 1：マイ SS の登録（MYSSRegistrationUpdateAPIConfig の myss/change）。応答は MYSSRegistrationUpdateAPIResponse。
 */
class AppApiRequest(val kind: Int) : ApiConfig {
    private var procdiv = 1
    private var mysskbn = 1
    private var sscd = ""
    private var isScd = false

    // マイ SS の登録（kind 1）：procdiv、mysskbn、SS のコード、scd で送るか
    constructor(procdiv: Int, mysskbn: Int, sscd: String, isScd: Boolean) : this(1) {
        this.procdiv = procdiv
        this.mysskbn = mysskbn
        this.sscd = sscd
        this.isScd = isScd
    }

    // 同じ URL をキャッシュさせないように、インスタンスごとに乱数を付ける
    private val hash = Random().nextInt(Int.MAX_VALUE)

    override val url: String
        get() = if (kind == 0) {
            ENVIRONMENT.getFuncAPIDomein() + "/api/v1/start_app?hash=" + hash
        } else {
            ENVIRONMENT.getFuncAPIDomein() + "/api/v1/myss/change/" + (if (isScd) "scd" else "sscd") + "?hash=" + hash
        }

    override val method: HttpMethod = HttpMethod.PUT

    // tsid などは送るときの値（ないときは ""）
    override val params: HashMap<*, *>
        get() = if (kind == 0) {
            hashMapOf(
                "tsid" to (AppPreferences.tsid ?: ""),
                "dtoken" to AppPreferences.popinfoId,
                "popinfo_id" to AppPreferences.popinfoId,
                "os" to 1,
            )
        } else {
            hashMapOf(
                "tsid" to (AppPreferences.tsid ?: ""),
                "otoken" to (AppPreferences.otoken ?: ""),
                "procdiv" to procdiv,
                (if (isScd) "scd" else "sscd") to sscd,
                "mysskbn" to mysskbn,
            )
        }

    @Throws(ApiException::class)
    override fun parseResponse(jsonString: String): ApiResponse {
        val obj = JSONObject(jsonString)
        if (kind != 0) {
            val error = obj.getInt("error")
            if (error == 0) {
                val body = obj.getJSONObject("body")
                return MYSSRegistrationUpdateAPIResponse(body.getInt("status"), if (body.has("message")) body.getString("message") else null)
            } else if (error == 400 || error == 404 || error == 500) {
                return MYSSRegistrationUpdateAPIResponse(error, obj.getString("message"))
            }
            throw ApiException("MYSSRegistrationUpdateAPI:PerserException")
        }
        if (obj.has("error") && obj.getInt("error") != 0 && obj.getInt("error") != 200) {
            AppPreferences.checkRetryApi("UserRegistrationUpdateAPIConfig")
            AppPreferences.setRetryApi("UserRegistrationUpdateAPIConfig")
            AppPreferences.setError(obj.getInt("error"))
            AppPreferences.setErrorMessage(obj.getString("message"))
            throw ApiException("UserRegistrationUpdateAPI:PerserException")
        }
        val body = obj.getJSONObject("body")
        return UserRegistrationUpdateAPIResponse(
            body.getString("tsid"),
            body.getString("otoken"),
            body.getInt("myssstatus"),
            body.getInt("cstmstatus"),
        )
    }
}
