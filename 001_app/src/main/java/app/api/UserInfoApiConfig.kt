/*
 * Fetches the current user's info with a GET and maps the body's id, the_card, login, take_over
 * and optional qr_pay objects into a UserInfoAPIResponse. A successful parse also overwrites
 * AppPreferences.cachedTsid with the id's b_cleID, so callers see a cache change as a side effect.
 * Error codes other than 0 or 200 are recorded in AppPreferences and end in an ApiException.
 */
package app.api

import app.api.model.ApiResponse
import app.api.model.Id
import app.api.model.Login
import app.api.model.QRPay
import app.api.model.TakeOver
import app.api.model.TheCard
import app.api.model.UserInfoAPIResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import com.braze.support.getOptionalString
import org.json.JSONObject

class UserInfoApiConfig(): ApiConfig {

    override val url: String
    override val headers: HashMap<String, String>? = null
    override val method: HttpMethod

    init {
        method = HttpMethod.GET

        url = "https://api.service.example/api/v1/users/info/"
    }

    override fun parseResponse(jsonString: String): ApiResponse? {
        val res = JSONObject(jsonString)
        var response: UserInfoAPIResponse? = null
        if (!res.has("error") || res.getInt("error") == 0 || res.getInt("error") == 200) {
            // These four objects are required. getJSONObject throws a JSONException if any one is
            // missing, and it does so before response is created.
            val body = res.getJSONObject("body")
            val id = body.getJSONObject("id")
            val theCard = body.getJSONObject("the_card")
            val login = body.getJSONObject("login")
            val takeOver = body.getJSONObject("take_over")
            val qrPay = if (body.has("qr_pay")) {
                body.getJSONObject("qr_pay")
            } else {
                null
            }
            response = UserInfoAPIResponse()

            // Every Id field except popinfoId is required, and the positional order must match the
            // Id constructor.
            val userId = Id(
                id.getString("authid"),
                id.getString("tsid"),
                id.getOptionalString("popinfoId"),
                id.getString("b_cleID"),
                id.getString("qr_code")
            )
            response.id = userId
            val userTheCard = TheCard(theCard.getString("type"))
            response.theCard = userTheCard
            val userLogin = Login()
            userLogin.state = login.getString("state")
            response.login = userLogin
            val userTakeOver = TakeOver()
            userTakeOver.state = takeOver.getString("state")
            response.takeOver = userTakeOver

            // When qr_pay is absent, state becomes "0". When qr_pay is present, its state key is
            // required.
            var state = qrPay?.getString("state")
            if (state == null) {
                state = "0";
            }
            val userQrPay = QRPay()
            userQrPay.state = state
            response.qrPay = userQrPay

            //ログイン時のキャッシュしてたtsidを削除用に更新
            val pastTsid = AppPreferences.cachedTsid;
            // This runs only after every field has parsed, so a parse failure leaves the cached
            // value unchanged.
            AppPreferences.cachedTsid = id.getString("b_cleID")
        } else {
            AppPreferences.checkRetryApi("UserInfoAPIConfig")
            AppPreferences.setRetryApi("UserInfoAPIConfig")

            AppPreferences.setError(res.getInt("error"))
            AppPreferences.setErrorMessage(res.getString("message"))
        }

        // response is null only after the error branch has run, so this throw always follows the
        // recorded error.
        if (response == null) {
            throw ApiException("UserInfoAPI:PerserException")
        }

        return response
    }
}
