package app.coupon

import android.os.Bundle
import jp.co.lantera.R
import m0.D_2

data class RennoRiaAction(
    val ssCode: String,
    val ssName: String
) : D_2 {
    override fun b(): Int {
        return R.id.actionCouponListToRennoRia
    }

    override fun a(): Bundle {
        val result = Bundle()
        // temporarySsFlg is always 0 here, and toString prints the same constant, so change both
        // together.
        result.putInt("temporarySsFlg", 0)
        result.putString("ssCode", this.ssCode)
        result.putString("ssName", this.ssName)
        return result
    }

    override fun toString(): String =
        "ActionCouponListToRennoRia(temporarySsFlg=0, ssCode=$ssCode, ssName=$ssName)"
}
