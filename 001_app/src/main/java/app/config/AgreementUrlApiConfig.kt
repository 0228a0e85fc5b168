package app.config

import app.api.ApiConfig
import app.api.HttpMethod
import app.api.model.ApiResponse
import app.api.model.PrivacyPolicyChangesResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONObject
import unnamed.ENVIRONMENT

/**
 * 規約同意の画面（AgreementFragment）の要求。kind 4：プライバシーポリシーの変更（版、題、本文）。option は kind 4 では使わない。
 * 呼び出し側が HTTP メソッドを決める（method と httpMethod は同じ値）。
 */
class AgreementUrlApiConfig(val kind: Int, val option: Boolean) : ApiConfig {
    override val url: String = ENVIRONMENT.getFuncAPIDomein() + "/api/v1/privacy_policy_changes"

    override var method: HttpMethod? = null

    override var httpMethod: HttpMethod
        get() = method ?: HttpMethod.GET
        set(value) {
            method = value
        }

    @Throws(ApiException::class)
    override fun parseResponse(jsonString: String): ApiResponse {
        val res = JSONObject(jsonString)
        if (res.has("error") && res.getInt("error") != 0 && res.getInt("error") != 200) {
            AppPreferences.checkRetryApi("PrivacyPolicyChangesAPIConfig")
            AppPreferences.setRetryApi("PrivacyPolicyChangesAPIConfig")
            AppPreferences.setError(res.getInt("error"))
            AppPreferences.setErrorMessage(res.getString("message"))
            throw ApiException("PrivacyPolicyChangesAPI:PerserException")
        }
        val body = res.getJSONObject("body")
        return PrivacyPolicyChangesResponse(
            body.getInt("privacy_policy_changes_version"),
            body.getString("title"),
            body.getString("body"),
        )
    }
}
