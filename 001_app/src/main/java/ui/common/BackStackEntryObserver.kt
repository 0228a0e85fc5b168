package ui.common

import android.util.Log
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.FragmentNavigator
import java.util.Objects

class BackStackEntryObserver(val host: Any, val id: Int, val value: Any) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // id 0 removes the provider when the owner is destroyed; any other id handles a back stack
        // entry.
        when (id) {
            0 -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (host as MenuHost).removeMenuProvider(value as MenuProvider)
                }
            }
            else -> {
                host as FragmentNavigator
                val entry = value as NavBackStackEntry
                // Navigation 2.3.5 keeps no transitions in progress for its navigators: its
                // NavController moves each entry's lifecycle itself, so at resume and at destroy
                // there is no transition of the entry to mark complete.
                if (event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_DESTROY) {
                    if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                        Objects.toString(entry)
                        Objects.toString(source)
                    }
                }
            }
        }
    }
}
