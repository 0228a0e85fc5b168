/*
 * Wraps one coupon uuid, nested inside Result for FanshipResponse.
 */
package app.api.model

data class Coupon2 (
    val uuid: String
)
