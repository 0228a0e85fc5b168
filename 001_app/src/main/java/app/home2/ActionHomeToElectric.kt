/*
 * Navigation directions from home to the electric screen, passing the nullable deep link under the
 * "deepLink" key, where null is stored as a null entry.
 */
package app.home2

import android.os.Bundle
import androidx.navigation.NavDirections
import jp.co.lantera.R

data class ActionHomeToElectric(
    val deepLink: String?
) : NavDirections {
    override fun getArguments(): Bundle {
        val bundle = Bundle()
        bundle.putString("deepLink", deepLink)
        return bundle
    }

    override fun getActionId(): Int = R.id.action_home_to_electric
}
