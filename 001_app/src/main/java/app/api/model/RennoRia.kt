package app.api.model

import java.io.Serializable

/**
 * This class contains all of the information required to purchase coupons.
 * @param tisErrCode - coupon purchase failed error code
 * @param tisErrMsg - coupon purchase failed error message
 */
data class RennoRia (
    val type: Int,
    val discount: Int,
    val name: String,
    val shortDescription: String,
    val description: String,
    val usableStartAt: String,
    val usableEndAt: String,
    val refuelpin: String?,
    val qrCode: String?,
    val qrPayState: Int?,
    val pan: String?,
    val creditBrand: String?,
    val expiryOfToken: Int?,
    val paymentToken: String,
    val polling: Double?,
    val tisErrCode: String?,
    val tisErrMsg: String?
): Serializable
