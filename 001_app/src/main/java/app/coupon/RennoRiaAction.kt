/*
 * Navigation directions from the coupon list to the RennoRia screen, passing the station code and
 * name.
 */
package app.coupon

import android.os.Bundle
import jp.co.lantera.R
import androidx.navigation.NavDirections

data class RennoRiaAction(
    val ssCode: String,
    val ssName: String
) : NavDirections {
    override fun getActionId(): Int {
        return R.id.actionCouponListToRennoRia
    }

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Always 0 here; callers cannot choose this flag.
        result.putInt("temporarySsFlg", 0)
        result.putString("ssCode", this.ssCode)
        result.putString("ssName", this.ssName)
        return result
    }

    override fun toString(): String =
        "ActionCouponListToRennoRia(temporarySsFlg=0, ssCode=$ssCode, ssName=$ssName)"
}
