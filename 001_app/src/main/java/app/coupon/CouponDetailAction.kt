/*
 * Navigation directions from the coupon list to coupon detail; NavController navigates by
 * getActionId and hands the destination the Bundle from getArguments.
 */
package app.coupon

import android.os.Bundle
import jp.co.lantera.R
import androidx.navigation.NavDirections

data class CouponDetailAction(
    val ssCode: String,
    val ssName: String,
    val uuid: String
) : NavDirections {
    override fun getActionId(): Int {
        return R.id.actionCouponListToCouponDetail
    }

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("ssCode", this.ssCode)
        result.putString("ssName", this.ssName)
        result.putString("uuid", this.uuid)
        return result
    }

    /**
     * Shares the three argument names used as Bundle keys.
     */
    override fun toString(): String =
        "ActionCouponListToCouponDetail(ssCode=$ssCode, ssName=$ssName, uuid=$uuid)"
}
