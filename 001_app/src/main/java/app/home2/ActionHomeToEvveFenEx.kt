/*
 * Navigation directions from home to the action_home_to_find_s_s_ex destination that take no input
 * and always pass viewType "1". Every instance carries the same arguments, so any two instances
 * are equal and all share one constant hash code.
 */
package app.home2

import android.os.Bundle
import androidx.navigation.NavDirections
import jp.co.lantera.R

class ActionHomeToEvveFenEx : NavDirections {
    override fun getArguments(): Bundle {
        val bundle = Bundle()
        val viewType: String? = "1"
        bundle.putString("viewType", viewType)
        return bundle
    }

    override fun getActionId(): Int = R.id.action_home_to_find_s_s_ex

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        return true
    }

    override fun hashCode(): Int = 49

    override fun toString(): String {
        return "ActionHomeToEvveFenEx(viewType=1)"
    }
}
