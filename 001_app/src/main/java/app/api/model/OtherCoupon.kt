/*
 * Serializable pairing of one ssCode string with its array of coupons.
 */
package app.api.model

import java.io.Serializable

data class OtherCoupon(
    val ssCode: String,
    val coupons: Array<Coupon>
) : Serializable
