package app.evvefen.hilt

import androidx.navigation.PopUpToBuilder
import jp.co.lantera.R

/**
 * Odd kinds set up a navigation NavOptionsBuilder for one destination (pop up to it, single top) and
 * pass it the even kind just below; even kinds only make a PopUpToBuilder inclusive.
 */
class NavOptionsBuilder(val kind: Int) : (Any) -> Unit {

    companion object {
        /**
         * Example: navHomeOptions (kind 1) passes popUpToOne (kind 0) along with its destination
         * id.
         */
        val navHomeOptions = NavOptionsBuilder(1)
        val navTenpoOptions = NavOptionsBuilder(3)
        val navMypageOptions = NavOptionsBuilder(5)

        val popUpToOne = NavOptionsBuilder(0)
        val popUpToTwo = NavOptionsBuilder(2)
        val popUpToThree = NavOptionsBuilder(4)
    }

    override fun invoke(obj: Any) {
        when (kind) {
            0, 2, 4 -> {
                (obj as PopUpToBuilder).inclusive = true
            }

            1 -> {
                val builder = obj as androidx.navigation.NavOptionsBuilder
                builder.popUpTo(R.id.homeFragment, popUpToOne)
                builder.launchSingleTop = true
            }

            3 -> {
                val builder = obj as androidx.navigation.NavOptionsBuilder
                builder.popUpTo(R.id.searchSsFragment, popUpToTwo)
                builder.launchSingleTop = true
            }

            else -> {
                val builder = obj as androidx.navigation.NavOptionsBuilder
                builder.popUpTo(R.id.myPageFragment, popUpToThree)
                builder.launchSingleTop = true
            }
        }
    }
}
