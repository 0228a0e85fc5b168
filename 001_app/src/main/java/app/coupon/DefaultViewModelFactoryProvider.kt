package app.coupon

import androidx.lifecycle.j
import androidx.lifecycle.k0_2
import androidx.lifecycle.o0_2
import jp.co.lantera.ui.view.coupon.CouponListFragment

/**
 * Both modes run the same lookup; mode changes nothing in the result.
 */
class DefaultViewModelFactoryProvider(
    private val fragment: CouponListFragment,
    private val viewModelLazy: Lazy<*>,
    private val mode: Int
) : Function0<k0_2> {

    override fun invoke(): k0_2 {
        when (mode) {
            0 -> {
                // Reading viewModelLazy.value creates the owner if it does not exist yet.
                val owner = viewModelLazy.value as o0_2
                // The owner's own default factory wins when the owner is a j and returns one;
                // otherwise the fragment's factory is used.
                if (owner is j) {
                    val factoryOwner = owner
                    val defaultViewModelProviderFactory = factoryOwner.getDefaultViewModelProviderFactory()
                    if (defaultViewModelProviderFactory != null) {
                        return defaultViewModelProviderFactory
                    }
                }
                val defaultViewModelProviderFactory2 = fragment.getDefaultViewModelProviderFactory()
                return defaultViewModelProviderFactory2
            }

            else -> {
                val owner2 = viewModelLazy.value as o0_2
                if (owner2 is j) {
                    val factoryOwner2 = owner2
                    val defaultViewModelProviderFactory3 = factoryOwner2.getDefaultViewModelProviderFactory()
                    if (defaultViewModelProviderFactory3 != null) {
                        return defaultViewModelProviderFactory3
                    }
                }
                val defaultViewModelProviderFactory4 = fragment.getDefaultViewModelProviderFactory()
                return defaultViewModelProviderFactory4
            }
        }


    }
}
