/*
 * Holds one Coupon2 and is carried as FanshipResponse's nullable result.
 */
package app.api.model

data class Result (
    val coupon: Coupon2
)
