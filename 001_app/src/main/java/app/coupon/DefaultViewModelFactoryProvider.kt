/*
 * Supplies the ViewModelProvider.Factory used to create a view model for a lazily resolved owner
 * in CouponListFragment. The two mode branches run identical steps, so every mode yields the same
 * factory for the same owner. Reading viewModelLazy.value resolves the owner at the first factory
 * request, and a value that is not a ViewModelStoreOwner throws ClassCastException.
 */
package app.coupon

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import jp.co.lantera.ui.view.coupon.CouponListFragment

class DefaultViewModelFactoryProvider(
    private val fragment: CouponListFragment,
    private val viewModelLazy: Lazy<*>,
    private val mode: Int
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        when (mode) {
            0 -> {
                val owner = viewModelLazy.value as ViewModelStoreOwner
                // The owner's own default factory wins when the owner is a HasDefaultViewModelProviderFactory and returns one;
                // otherwise the fragment's factory is used.
                if (owner is HasDefaultViewModelProviderFactory) {
                    val factoryOwner = owner
                    val defaultViewModelProviderFactory = factoryOwner.defaultViewModelProviderFactory
                    if (defaultViewModelProviderFactory != null) {
                        return defaultViewModelProviderFactory
                    }
                }
                // The fragment is the fallback whatever owner was resolved; e.g. an owner that is
                // a plain ViewModelStoreOwner gets the CouponListFragment factory.
                val defaultViewModelProviderFactory2 = fragment.defaultViewModelProviderFactory
                return defaultViewModelProviderFactory2
            }

            else -> {
                // This is the same lookup as mode 0.
                val owner2 = viewModelLazy.value as ViewModelStoreOwner
                if (owner2 is HasDefaultViewModelProviderFactory) {
                    val factoryOwner2 = owner2
                    val defaultViewModelProviderFactory3 = factoryOwner2.defaultViewModelProviderFactory
                    if (defaultViewModelProviderFactory3 != null) {
                        return defaultViewModelProviderFactory3
                    }
                }
                val defaultViewModelProviderFactory4 = fragment.defaultViewModelProviderFactory
                return defaultViewModelProviderFactory4
            }
        }


    }
}
