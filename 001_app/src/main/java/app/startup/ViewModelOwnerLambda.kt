/*
 * Returns, on demand, either the ViewModelStore or the default CreationExtras of an owner held
 * behind a Lazy, chosen by the kind given at construction. The Lazy is read on every invoke, so
 * the owner is created only when first needed, and every later call sees that same owner. Two
 * instances built over one Lazy, one of each parity, give a store and matching extras for a single
 * owner. The many kinds repeat just these two expressions.
 */
package app.startup

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// Even kinds supply the owner's ViewModelStore, odd kinds its default creation extras.
class ViewModelOwnerLambda(
    lazyOwner: Lazy<*>,
    @JvmField val kind: Int,
) : Lambda<Any>(0), Function0<Any> {
    /**
     * Held as Any and cast back to Lazy on each call. If the Lazy's value is not a
     * ViewModelStoreOwner, the cast throws ClassCastException.
     */
    @JvmField
    val lazyOwner: Any = lazyOwner

    /**
     * Kinds 0 to 28 follow the even and odd split. Every kind outside that range, even or odd,
     * falls to else and returns creation extras, so kind 30 or -2 yields extras rather than a
     * store.
     */
    override fun invoke(): Any =
        when (kind) {
            // The owner's own store is returned, so view models kept in it live as long as that
            // owner's store does.
            0 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            // Owners without a default factory get CreationExtras.Empty, so this branch
            // never returns null.
            1 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            2 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            3 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            4 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            5 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            6 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            7 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            8 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            9 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            10 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            11 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            12 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            13 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            14 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            15 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            16 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            17 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            18 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            19 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            20 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            21 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            22 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            23 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            24 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            25 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            26 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            27 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
            // Kind 28 is the last kind that returns a store. A new store kind above it needs its
            // own explicit branch, because else returns extras.
            28 -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).viewModelStore
            else -> ((lazyOwner as Lazy<*>).value as ViewModelStoreOwner).let { (it as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
        }
}
