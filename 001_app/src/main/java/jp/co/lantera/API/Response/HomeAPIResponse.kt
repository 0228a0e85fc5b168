/*
 * Models an API response as nested serializable data classes and derives boolean display
 * conditions from it. Card checks read the_card.type as a digit string, either matched whole or by
 * character position. Coupon, station and car-wash checks read nullable sections and return false
 * when the section is absent. isPossibleExecLinkBcleIdAPI and isFirstTime combine response data
 * with shared AppInfomation state. Test helpers change the response or AppInfomation in place, so
 * later calls to the predicates take other branches.
 */
package jp.co.lantera.API.Response

import android.util.Log
import java.io.Serializable
import jp.co.lantera.API.APIAccessException
import jp.co.lantera.common.AppInfomation

data class HomeAPIResponse(
    var customer: Customer,
    var the_card: The_card,
    var point: Point,
    var best_myss: Best_myss?,
    var myss: Array<Myss>,
    var fuel_price: Fuel_price,
    var fuel_coupon: Fuel_coupon?,
    var other_coupon: Array<Other_coupon>,
    var refuel_judge: Refuel_judge?,
    var cosmo_info: Cosmo_info?,
    var car_wash: CarWash?
) : APIResponse {

    /**
     * True only for the exact codes "100" and "300"; any other value, such as "110", gives false.
     */
    fun isEnableShowPointDetail(): Boolean {
        return the_card.type == "100" || the_card.type == "300"
    }

    /**
     * isTheCard is its exact negation. So "000" is a DL member and fails isNotDL, while "200" is a
     * DL member that still passes isNotDL.
     */
    fun isDLMember(): Boolean {
        return the_card.type == "000" || the_card.type == "200" || the_card.type == "600"
    }

    fun isNotDL(): Boolean {
        return the_card.type != "000"
    }

    fun isTheCard(): Boolean {
        return !isDLMember()
    }

    /**
     * Reads the type by position, so type must have at least one character. For example, "100"
     * gives true and "000" gives false.
     */
    fun isHouse(): Boolean {
        return the_card!!.type.get(0) == '1'
    }

    /**
     * Checks the third character and needs a length of at least three. For example, "001" gives
     * true and "100" gives false.
     */
    fun isTempCard(): Boolean {
        return the_card!!.type.get(2) == '1'
    }

    /**
     * True for any second character other than '0', so "110" and "120" both count, while "100"
     * gives false.
     */
    fun isStopCard(): Boolean {
        return the_card!!.type?.get(1) != '0'
    }

    /**
     * When fuel_coupon is null, the comparison with a non-null Int is false, so this check and the
     * next two return false.
     */
    fun isFirstCoupon(): Boolean {
        return fuel_coupon?.type == 1
    }

    fun isNoCoupon(): Boolean {
        return fuel_coupon?.type == 6
    }

    fun isZeroYenCoupon(): Boolean {
        return fuel_coupon?.type == 7
    }

    /**
     * A null best_myss, as set by setUpRemoveAccountForTest, makes this return false.
     */
    fun isDPayUnableSS(): Boolean {
        return best_myss?.dPayUnableSSFlg == 0
    }

    /**
     * A missing car_wash section counts as not discontinued.
     */
    fun isChargeDiscontinued(): Boolean = car_wash?.isChargeDiscontinued() ?: false

    /**
     * Needs a non-empty b_cleID from the response plus populated shared AppInfomation values; the
     * tsid checked here is the global one, not customer.tsid.
     */
    fun isPossibleExecLinkBcleIdAPI(): Boolean {
        return customer.b_cleID.length > 0 && AppInfomation.popinfoID.length > 0 && AppInfomation.tsid != null
    }

    // ============================テスト用処理==============================

    fun setUpTheCardTypeForTest(type: String) {
        // Changes the shared card object in place, so every card predicate above can return a
        // different result on later calls.
        this.the_card.type = type
        Log.d("TestLog", "ザ・カード種別設定 : ${the_card.type}")
    }

    fun setUpRennoRiaTypeForTest(type: Int) {
        // Does nothing when fuel_coupon is null; the log then prints null.
        this.fuel_coupon?.type = type
        Log.d("TestLog", "クーポン種別設定 : ${fuel_coupon?.type}")
    }

    fun setUpDPayUnableSSForTest(flag: Int) {
        this.best_myss?.dPayUnableSSFlg = flag
        Log.d("TestLog", "d払い未導入SS区分設定 : ${best_myss?.dPayUnableSSFlg}")
    }

    fun setUpRemoveAccountForTest() {
        this.best_myss = null
        Log.d("TestLog", "アカウント削除設定（best_myss is null.）")
    }

    fun setUpCarWashChargeDiscontinuedForTest(flag: Int) {
        this.car_wash?.carwash_charge_discontinued_flag = flag
    }


    fun isFirstTime(): Boolean {
        // True only for a type-1 coupon while the global countdown flag is 0.
        return this.fuel_coupon?.type == 1 && AppInfomation.firstCouponCountDownFlag == 0
    }

    @Throws(APIAccessException::class)
    fun setUpAPIExecErrorForTest() {
        // The code is 503 only when retryCount is exactly 5, otherwise 111. The shared error
        // fields are set before the throw, so a caller that catches APIAccessException can read
        // them.
        AppInfomation.error = if (AppInfomation.retryCount == 5) 503 else 111
        AppInfomation.errorMessage = "テストエラー"
        throw APIAccessException("HomeAPIConfig:PerserException")
    }


    data class Customer(var tsid: String, var b_cleID: String, var qr_code: String) : Serializable

    data class The_card(var type: String) : Serializable

    data class Point(var number: String) : Serializable

    data class Best_myss(var code: String, var name: String, var dispflg: Int, var scd: String, var dPayUnableSSFlg: Int) : Serializable

    data class Myss(var code: String, var name: String, var isBest: Int, var dispflg: Int) : Serializable {

        companion object {
            val OTHER = "-999"
            val ALL = "-100"
        }
    }

    data class Fuel_price(var update_at: String, var prices: Array<Prices>?) : Serializable {

        data class Prices(
            var type: String, var high_octane: String, var regular: String,
            var diesel: String, var kerosene: String
        ) : Serializable
    }

    data class Fuel_coupon(
        var type: Int, var qr_code: String, var refuelpin: String, var name: String,
        var shortDescription: String, var description: String, var usableStartAt: String,
        var usableEndAt: String, var couponUseAPIUrls: Array<String>
    ) : Serializable

    data class Other_coupon(
        var name: String, var shortDescription: String, var description: String,
        var usableStartAt: String, var usableEndAt: String, var category: Int,
        var iconPath: String, var uuid: String, var salevalue: Int, var saleoption: String?,
        var usableCount: Int, var hash: String, var type: Int
    ) : Serializable

    data class Refuel_judge(var display_datetime: String, var icon: Int, var message: String) : Serializable

    data class Cosmo_info(var notice: String?, var publish_start_data: String?) : Serializable

    data class CarWash(
        var card_no: String?, var pin_cd: String?, var value_amount_sum: Int?,
        var dt_carwash_flag: Int, var hand_carwash_flag: Int, var value_expire_datetime: String?,
        var initial_benefit_used: Int,
        var carwash_initial_benefit_charges_flag: Boolean,
        var onboarding_flag: Boolean,
        var value_amount_alert_border: Int?,
        var initial_benefit_value: Int?,
        var carwash_charge_discontinued_flag: Int
    ) : Serializable {

        /**
         * Only the value 1 means discontinued; 0 or any other number gives false.
         */
        fun isChargeDiscontinued(): Boolean = carwash_charge_discontinued_flag == 1
    }
}
