/*
 * API response holding OtherCoupon groups; the array defaults to empty, never null.
 */
package app.api.model

data class OtherCouponAPIResponse(
    var otherCoupons: Array<OtherCoupon> = emptyArray()
) : ApiResponse
