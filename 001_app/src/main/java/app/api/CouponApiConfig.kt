/*
 * Builds the request and parses the response for one of two coupon endpoints, chosen by the
 * constructor's type. The url getter and parseResponse both branch on that same type, so an
 * instance parses the shape its own URL returns. An error field that is present and neither 0 nor
 * 200 is recorded in AppPreferences (retry marker, code and message) and ends in an ApiException.
 * Otherwise the body is mapped into a RennoRiaAPIResponse or an OtherCouponAPIResponse. A missing
 * required key surfaces as a JSONException from org.json.
 */
package app.api

import app.api.model.ApiResponse
import app.api.model.Coupon
import app.api.model.RennoRia
import app.api.model.RennoRiaAPIResponse
import app.api.model.OtherCoupon
import app.api.model.OtherCouponAPIResponse
import app.engagement.AppPreferences
import app.exception.ApiException
import com.braze.support.getDoubleOrNull
import com.braze.support.getOptionalString
import org.json.JSONArray
import org.json.JSONObject

class CouponApiConfig(private val type: Int): ApiConfig {
    /**
     * Both start as null and nothing in this class sets them; because they are vars, a caller can
     * still assign them.
     */
    override var headers: HashMap<String, String>? = null
    override var method: HttpMethod? = null

    // type 0 requests the fuel coupon, any other value the other coupons
    override val url: String
        get() = if (type == 0) {
            "https://api.service.example/api/v3/rennoRia"
        } else {
            "https://api.service.example/api/v2/otherCoupon"
        }

    override fun parseResponse(jsonString: String): ApiResponse? {
        if (type == 0) {
            var response: RennoRiaAPIResponse? = null
            val res = JSONObject(jsonString)
            // An absent error field counts as success. On failure these four AppPreferences calls
            // run in this order and leave response null, which the check further down turns into
            // an ApiException.
            if (res.has("error") && res.getInt("error") != 0 && res.getInt("error") != 200) {
                AppPreferences.checkRetryApi("RennoRiaAPIConfig")
                AppPreferences.setRetryApi("RennoRiaAPIConfig")
                AppPreferences.setError(res.getInt("error"))
                AppPreferences.setErrorMessage(res.getString("message"))
            } else {
                // On success, body is required: getJSONObject throws if it is missing or is not an
                // object.
                val body = res.getJSONObject("body")
                var theRennoRia: RennoRia? = null
                // isNull is true for both an absent key and an explicit JSON null. Either way this
                // is not an error: the response is still built, with rennoRia null.
                if (!body.isNull("rennoRia")) {
                    val rennoRia = body.getJSONObject("rennoRia")
                    // This local type is the coupon's own field and shadows the constructor's type
                    // only inside this block.
                    val type = rennoRia.getInt("type")
                    val discount = rennoRia.getInt("discount")
                    val name = rennoRia.getString("name")
                    val shortDescription = rennoRia.getString("shortDescription")
                    val description = rennoRia.getString("description")
                    val usableStartAt = rennoRia.getString("usableStartAt")
                    val usableEndAt = rennoRia.getString("usableEndAt")
                    // Keys read with getOptionalString or behind an isNull check may be absent and
                    // stay nullable in RennoRia. The getString and getInt reads are required and
                    // throw when their key is missing.
                    val refuelPin = rennoRia.getOptionalString("refuelpin")
                    val qrCode = rennoRia.getOptionalString("qrCode")
                    val qrPayState =
                        if (!rennoRia.isNull("qrPayState")) rennoRia.getInt("qrPayState") else null
                    val pan = rennoRia.getOptionalString("pan")
                    val creditBrand = rennoRia.getOptionalString("creditBrand")
                    val expIryOfToken =
                        if (!rennoRia.isNull("expiryOfToken")) rennoRia.getInt("expiryOfToken") else null
                    val paymentToken: String = rennoRia.getString("paymentToken")
                    val polling = rennoRia.getDoubleOrNull("polling")
                    val tisErrCode = rennoRia.getOptionalString("tisErrCode")
                    val tisErrMsg = rennoRia.getOptionalString("tisErrMsg")

                    checkNotNull(name)
                    checkNotNull(shortDescription)
                    checkNotNull(description)
                    checkNotNull(usableStartAt)
                    checkNotNull(usableEndAt)
                    checkNotNull(paymentToken)

                    // The arguments are positional, so their order must match the RennoRia
                    // constructor exactly.
                    theRennoRia = RennoRia(
                        type,
                        discount,
                        name,
                        shortDescription,
                        description,
                        usableStartAt,
                        usableEndAt,
                        refuelPin,
                        qrCode,
                        qrPayState,
                        pan,
                        creditBrand,
                        expIryOfToken,
                        paymentToken,
                        polling,
                        tisErrCode,
                        tisErrMsg
                    )
                }
                response = RennoRiaAPIResponse()
                response.rennoRia = theRennoRia
            }

            // Only the error branch leaves response null, so this throw always follows the
            // AppPreferences error recording.
            if (response == null) {
                throw ApiException("RennoRiaAPIConfig:PerserException")
            }

            return response
        } else {
            var response: OtherCouponAPIResponse? = null
            val res = JSONObject(jsonString)
            // This is the same success test as the fuel branch, written the other way round. An
            // absent error, 0 or 200 parses the body, and any other code goes to the else branch.
            if (!res.has("error") || res.getInt("error") == 0 || res.getInt("error") == 200) {

                val new = res.getJSONObject("body")
                var theOtherCoupon: OtherCoupon? = null
                val coupons = ArrayList<OtherCoupon>()
                // otherCoupons is required. An empty array yields a response whose otherCoupons
                // array is empty.
                val otherCouponsJSONArray: JSONArray = new.getJSONArray("otherCoupons")

                val otherCouponsJsonArrayLength = otherCouponsJSONArray.length()
                var i = 0
                // Each entry groups coupons under one ssCode. For example,
                // [{ssCode:"A",coupons:[c1,c2]},{ssCode:"B",coupons:[]}] gives two OtherCoupon
                // objects in array order: A with two Coupons and B with none.
                while (i < otherCouponsJsonArrayLength) {
                    var theCoupon: Coupon? = null
                    val otherCouponJsonObject = otherCouponsJSONArray.getJSONObject(i)
                    val ssCode = otherCouponJsonObject.getString("ssCode")
                    val couponArray = otherCouponJsonObject.getJSONArray("coupons")
                    val couponlist = ArrayList<Coupon>()
                    val couponLength = couponArray.length()
                    for (j in 0..<couponLength) {
                        val coupon = couponArray.getJSONObject(j)
                        val couponName = coupon.getString("name")
                        val couponSoD = coupon.getString("shortDescription")
                        val startAt = coupon.getString("usableStartAt")
                        val endAt = coupon.getString("usableEndAt")
                        val couponDes = coupon.getString("description")
                        // category, salevalue and usableCount may be absent or null and then stay
                        // null. Every other key except imagePath and saleoption is required.
                        val couponCategory =
                            if (!coupon.isNull("category")) coupon.getInt("category") else null
                        val couponType = coupon.getInt("type")
                        val iconPath = coupon.getString("iconPath")
                        val imagePath = coupon.getOptionalString("imagePath")
                        val uuid = coupon.getString("uuid")
                        val couponCode = coupon.getString("couponCode")
                        val saleValue =
                            if (!coupon.isNull("salevalue")) coupon.getInt("salevalue") else null
                        val saleOption = coupon.getOptionalString("saleoption")
                        val usableCount =
                            if (!coupon.isNull("usableCount")) coupon.getInt("usableCount") else null
                        // The arguments are positional, so their order must match the Coupon
                        // constructor.
                        theCoupon = Coupon(
                            couponName,
                            couponSoD,
                            startAt,
                            endAt,
                            couponDes,
                            couponCategory,
                            couponType,
                            iconPath,
                            imagePath,
                            uuid,
                            couponCode,
                            saleValue,
                            saleOption,
                            usableCount
                        )
                        couponlist.add(theCoupon)
                    }
                    checkNotNull(ssCode)
                    theOtherCoupon = OtherCoupon(ssCode, couponlist.toTypedArray())

                    coupons.add(theOtherCoupon)

                    i++
                }
                response = OtherCouponAPIResponse().apply {
                    otherCoupons = coupons.toTypedArray()
                }

            } else {
                AppPreferences.checkRetryApi("OtherCouponAPIConfig")
                AppPreferences.setRetryApi("OtherCouponAPIConfig")

                AppPreferences.setError(res.getInt("error"))
                AppPreferences.setErrorMessage(res.getString("message"))

                // Unlike the fuel branch, this branch throws right after recording the error
                // instead of going through a null check.
                throw ApiException("OtherCouponAPIConfig: ParserException")
            }
            return response
        }
    }
}
