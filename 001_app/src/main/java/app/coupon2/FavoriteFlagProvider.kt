/*
 * Zero-argument function: for what 0 it reads the isFavoriteStoresNotification flag from the
 * fragment's arguments; for any other what it returns the fragment itself.
 */
package app.coupon2

import jp.co.lantera.ui.view.customView.MySSDialogFragment
import kotlin.jvm.internal.Lambda

class FavoriteFlagProvider(val fragment: MySSDialogFragment, val what: Int) : Lambda<Any?>(0), Function0<Any?> {

    companion object {

        private const val FAVORITE_FLAG = 0
        private const val IS_FAVORITE_STORES_NOTIFICATION = "isFavoriteStoresNotification"

    }

    override fun invoke(): Any? = when(what) {
        // Missing arguments and a missing key both give false.
        FAVORITE_FLAG -> fragment.arguments?.run { getBoolean(IS_FAVORITE_STORES_NOTIFICATION, false)  } ?: false
        else -> fragment
    }

}
