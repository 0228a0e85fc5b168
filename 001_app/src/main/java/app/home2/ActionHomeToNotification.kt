/*
 * Navigation directions from home to the notification screen, carrying an int type, a string id
 * and an sscd argument that is always null. Equality is the data-class check on type and id.
 * Hashing multiplies by 31 per field, so type 2 with an id hashing to 5 gives (2*31+5)*31 = 2077.
 */
package app.home2

import android.os.Bundle
import androidx.navigation.NavDirections
import jp.co.lantera.R

data class ActionHomeToNotification(
    val type: Int,
    val id: String
) : NavDirections {
    override fun getArguments(): Bundle {
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putString("id", id)
        bundle.putString("sscd", null)
        return bundle
    }

    override fun getActionId(): Int = R.id.action_home_to_notification

    // The always-null sscd argument contributes a trailing 0 term.
    override fun hashCode(): Int = (type.hashCode() * 31 + id.hashCode()) * 31

    override fun toString(): String {
        return "ActionHomeToNotification(type=$type, id=$id, sscd=null)"
    }
}
