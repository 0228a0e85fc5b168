/*
 * Navigation directions from home to the fuel coupon destination, carrying a station code and name
 * and always adding temporarySsFlg 0.
 */
package app.home2

import android.os.Bundle
import androidx.navigation.NavDirections
import jp.co.lantera.R

data class ActionHomeToRennoRia(
    val ssCode: String,
    val ssName: String
) : NavDirections {
    override fun getArguments(): Bundle {
        val bundle = Bundle()
        // The flag is fixed and is not a property, so equals and hashCode compare only ssCode and
        // ssName.
        val temporarySsFlg = 0
        bundle.putInt("temporarySsFlg", temporarySsFlg)
        bundle.putString("ssCode", ssCode)
        bundle.putString("ssName", ssName)
        return bundle
    }

    override fun getActionId(): Int = R.id.action_home_to_fuel_coupon

    override fun toString(): String {
        return "ActionHomeToRennoRia(temporarySsFlg=0, ssCode=$ssCode, ssName=$ssName)"
    }
}
