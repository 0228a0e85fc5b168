/*
 * Supplies a ViewModel factory: the lazily resolved owner's default factory when it offers one,
 * otherwise the fragment's own default factory.
 */
package app.home2

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import jp.co.lantera.ui.view.home.HomeFragment

class DefaultFactoryProvider(private val fragment: HomeFragment, private val owner: Lazy<ViewModelStoreOwner>, private val mode: Int) : () -> ViewModelProvider.Factory {

    // Every mode resolves the factory in the same way
    override fun invoke(): ViewModelProvider.Factory { val value = owner.value
        // Reading owner.value resolves the lazy owner at invoke time, not when this object is
        // built.
        return (value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
