/*
 * Navigation directions from home to the commit screen, putting the nullable url under the "url"
 * key; equality and hashing come from the data class.
 */
package app.home2

import android.os.Bundle
import androidx.navigation.NavDirections
import jp.co.lantera.R

data class ActionHomeToCommit(
    val url: String?
) : NavDirections {
    override fun getArguments(): Bundle {
        val bundle = Bundle()
        bundle.putString("url", url)
        return bundle
    }

    override fun getActionId(): Int = R.id.action_home_to_commit
}
