package app.evvefen.hilt

import m0.L
import m0.Z_2

/**
 * Odd kinds set up an L for one destination and pass it the even kind just below; even kinds only
 * set a on a Z_2.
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
                (obj as Z_2).a = true
            }

            1 -> {
                val builder = obj as L
                builder.a(2131362258, popUpToOne)
                builder.b = true
            }

            3 -> {
                val builder = obj as L
                builder.a(2131362218, popUpToTwo)
                builder.b = true
            }

            else -> {
                val builder = obj as L
                builder.a(2131362383, popUpToThree)
                builder.b = true
            }
        }
    }
}
