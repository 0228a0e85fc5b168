/*
 * Fetches either a customer profile or an inspection list, depending on a mode fixed at
 * construction, and parses the reply. Each constructor sets mode, url and method together. The
 * url-only constructor uses mode 0, so its replies go through the profile parser. In
 * parseResponse, mode 1 counts inspections and every other mode builds a CouponErrorResponse from
 * the profile body. An error code other than 0 or 200 is stored in AppPreferences and then thrown
 * as ApiException.
 */
package app.api

import android.graphics.Bitmap
import app.api.model.ApiResponse
import app.api.model.BannerImageResponse
import app.api.model.BestMyss
import app.api.model.CouponErrorResponse
import app.api.model.Customer
import app.api.model.InspectionData
import app.api.model.Myss
import app.api.model.Point
import app.api.model.TheCard
import app.engagement.AppPreferences
import app.exception.ApiException
import org.json.JSONException
import org.json.JSONObject

class ProfileApiConfig : ApiConfig {
    val mode: Int
    override val method: HttpMethod?
    override val url: String

    constructor(url: String) {
        this.mode = 0
        this.url = url
        this.method = HttpMethod.GET
    }

    constructor(mode: Int) {
        this.mode = mode
        when (mode) {
            2 -> {
                // AppPreferences.tsid and the profile key are read once, when the object is built,
                // so later changes to them do not reach this instance.
                this.url = "https://api-func.app.example/api/v1/profile/" + AppPreferences.tsid + "/" + AppPreferences.getProfileKey()
                this.method = HttpMethod.GET
            }
            else -> {
                // Every mode other than 2 lands here, including 1.
                this.url = "https://api.app.example/api/v1/inspection/?ts_id=" + AppPreferences.tsid
                this.method = HttpMethod.GET
            }
        }
    }

    override val params: HashMap<*, *>?
        get() = null

    @Throws(ApiException::class, JSONException::class)
    override fun parseResponse(jsonString: String): ApiResponse {
        when (mode) {
            1 -> {
                val obj = JSONObject(jsonString)
                val apiResponse =
                    if (!obj.has("error") ||
                        (obj.getInt("error") == 0 || obj.getInt("error") == 200)
                    ) {
                        // Only the array's length is kept; a missing inspections key throws
                        // JSONException.
                        val length = obj.getJSONArray("inspections").length()
                        InspectionData().apply { this.count = length }
                    } else {
                        // The tag, code and message go to AppPreferences first; the resulting null
                        // then leads to the ApiException below.
                        AppPreferences.checkRetryApi("InspectionAPIConfig")
                        AppPreferences.setRetryApi("InspectionAPIConfig")
                        AppPreferences.setError(obj.getInt("error"))
                        val string = obj.getString("message")
                        AppPreferences.setErrorMessage(string)
                        null
                    }
                if (apiResponse != null) {
                    return apiResponse
                }
                throw ApiException("InspectionAPI:PerserException")
            }
            else -> {
                val response = JSONObject(jsonString)
                val body = if (!response.has("error") || (response.getInt("error") == 0 || response.getInt("error") == 200)) {
                    val bodyJson = response.getJSONObject("body")
                    val customer = bodyJson.getJSONObject("customer")
                    val tsid = customer.getString("tsid")
                    val cleId = customer.getString("b_cleID")
                    val qrCode = customer.getString("qr_code")
                    val customerData = Customer().apply {
                        this.tsid = tsid
                        this.b_cleID = cleId
                        this.qr_code = qrCode
                    }
                    // The cle id is cached before the remaining fields are read, so it stays
                    // cached even when a later missing field makes parsing throw.
                    AppPreferences.cachedCleId = cleId
                    val cardType = bodyJson.getJSONObject("the_card").getString("type")
                    val theCard = TheCard(cardType)
                    val number = bodyJson.getJSONObject("point").getString("number")
                    val point = Point().apply { this.number = number }
                    // get throws when best_myss is absent. A JSON null turns into the string
                    // "null" and yields a null BestMyss, so only an object value is parsed.
                    val bestMyssy = bodyJson.get("best_myss").toString()
                    val bestMyss = if ((bestMyssy != "null")) {
                        val best = bodyJson.getJSONObject("best_myss")
                        BestMyss(best.getString("code"), best.getString("name"), best.getInt("dispflg"), null, null)
                    } else {
                        null
                    }
                    val myss = bodyJson.getJSONArray("myss")
                    val myssList = mutableListOf<Myss>()
                    // length holds the last index, so an empty array gives -1 and skips the loop.
                    // Example: 3 entries give length 2, and the loop adds i = 0, 1, 2, breaking
                    // after 2.
                    val length = myss.length() - 1
                    if (0 <= length) {
                        var i = 0
                        while (true) {
                            val jsonObject = myss.getJSONObject(i)
                            // The trailing constructor arguments of BestMyss and Myss are left
                            // null; each entry must have code, name, is_best and dispflg.
                            myssList.add(Myss(jsonObject.getString("code"), jsonObject.getString("name"), jsonObject.getInt("is_best"), jsonObject.getInt("dispflg"), null))
                            if (i == length) {
                                break
                            }
                            i++
                        }
                    }
                    // The profile data is returned inside a CouponErrorResponse, whose fields are
                    // set after construction.
                    CouponErrorResponse().apply {
                        this.customer = customerData
                        this.the_card = theCard
                        this.point = point
                        this.best_myss = bestMyss
                        this.myss = myssList
                    }
                } else {
                    AppPreferences.checkRetryApi("ProfileAPIConfig")
                    AppPreferences.setRetryApi("ProfileAPIConfig")
                    AppPreferences.setError(response.getInt("error"))
                    val str = response.getString("message")
                    AppPreferences.setErrorMessage(str)

                    null
                }
                if (body != null) {
                    return body
                }
                // Reached only when the error branch produced null.
                throw ApiException("PerserException")
            }
        }
    }

    /**
     * A non-null bitmap gives the image; otherwise the response carries the message.
     */
    fun createResult(bitmap: Bitmap? = null, message: String = ""): BannerImageResponse {
        return if (bitmap != null) {
            BannerImageResponse(bitmap)
        } else {
            BannerImageResponse(message = message)
        }
    }
}
