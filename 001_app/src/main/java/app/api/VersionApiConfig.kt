/*
 * Requests the fixed app-version endpoint and parses its reply into a VersionUpAPIResponse. As a
 * side effect it stores the privacy-policy version in AppPreferences. An error code other than 0
 * or 200 is passed to AppPreferences and thrown as ApiException.
 */
package app.api

import app.api.model.ApiResponse
import app.api.model.BannerDataResponse
import app.api.model.VersionUpAPIResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VersionApiConfig : ApiConfig {
    override var method: HttpMethod? = null

    constructor() {
        this.method = HttpMethod.GET
    }

    /**
     * This constructor does not keep mode and leaves method at its null default; only the
     * no-argument constructor sets GET.
     */
    constructor(mode: Int)

    override val url: String
        get() = "https://api-func.app.example/api/v1/getAppVer"

    override val params: HashMap<*, *>?
        get() = null

    @Throws(ApiException::class, JSONException::class)
    override fun parseResponse(jsonString: String): ApiResponse {
        val root = JSONObject(jsonString)
        val apiResponse: VersionUpAPIResponse?
        if (!root.has("error") || (root.getInt("error") == 0 || root.getInt("error") == 200)) {
            // android, maintenance and privacy_policy_changes_version are all required; a missing
            // or mistyped value throws JSONException.
            val android = root.getString("android")
            val maintenance = root.getBoolean("maintenance")
            val version = root.getInt("privacy_policy_changes_version")
            AppPreferences.cachedCleId
            // The version is saved under apiPrivacyPolicyChangesVersion before the response is
            // built, so it is stored on every successful parse.
            AppPreferences.putValue(version, "apiPrivacyPolicyChangesVersion")
            apiResponse =
                VersionUpAPIResponse().apply {
                    this.android = android
                    this.maintenance = maintenance
                    this.privacyPolicyChangesVersion = version
                }
        } else {
            AppPreferences.checkRetryApi("VersionUPAPIConfig")
            AppPreferences.setRetryApi("VersionUPAPIConfig")
            AppPreferences.setError(root.getInt("error"))
            val string = root.getString("message")
            AppPreferences.setErrorMessage(string)

            apiResponse = null
        }
        if (apiResponse != null) {
            return apiResponse
        }
        throw ApiException("VersionUPAPIConfig:PerserException")
    }

    /**
     * Non-null json gives the parsed array; otherwise the response carries the message.
     * Malformed json throws JSONException.
     */
    fun createResult(json: String? = null, message: String = ""): BannerDataResponse {
        return if (json != null) {
            BannerDataResponse(JSONArray(json))
        } else {
            BannerDataResponse(message = message)
        }
    }
}
