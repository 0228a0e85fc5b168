package ui.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.Objects

class BackStackEntryObserver(val host: Any, val id: Int, val value: Any) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // id 0 removes the provider when the owner is destroyed; any other id handles a back stack
        // entry.
        when (id) {
            0 -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (host as ProviderHost).removeProvider(value as HostedProvider)
                }
            }
            else -> {
                val navigator = host as o0.f_2
                val entry = value as m0.l_2
                // At resume the entry is passed on only if the list from b().e.a.g() still
                // contains it.
                if (event == Lifecycle.Event.ON_RESUME && (navigator.b().e.a.g() as List<*>).contains(entry)) {
                    if (o0.f_2.n()) {
                        Objects.toString(entry)
                        Objects.toString(source)
                    }
                    navigator.b().b(entry)
                }
                // On destroy the entry is passed on without that membership check.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (o0.f_2.n()) {
                        Objects.toString(entry)
                        Objects.toString(source)
                    }
                    navigator.b().b(entry)
                }
            }
        }
    }
}
