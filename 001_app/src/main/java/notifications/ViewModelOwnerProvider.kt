/*
 * Turns a lazily resolved ViewModelStoreOwner into the suppliers that createViewModelLazy needs.
 * Modes 0, 2 and 4 return the owner's view model store. Every other value returns its default
 * creation extras, or CreationExtras.Empty if the owner has no default factory. The owner is
 * resolved only when invoked.
 */
package notifications

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelOwnerProvider(val lazy: Lazy<ViewModelStoreOwner>, val i: Int) : () -> Any {

    override fun invoke(): Any {

        return when (i) {
            0 -> lazy.value.viewModelStore
            1 -> {
                val owner = lazy.value
                if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
            }

            2 -> lazy.value.viewModelStore
            3 -> {
                val owner = lazy.value
                if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
            }

            4 -> lazy.value.viewModelStore
            else -> {
                val owner = lazy.value
                if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
            }
        }
    }
}
