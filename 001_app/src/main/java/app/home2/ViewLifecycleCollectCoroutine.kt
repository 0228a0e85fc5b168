/*
 * Reloads the banners each time the fragment's view reaches STARTED, and cancels each run when the
 * view drops below STARTED.
 */
package app.home2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import jp.co.lantera.ui.view.home.HomeFragment

suspend fun collectViewLifecycle(fragment: HomeFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        loadHomeState(fragment)
    }
}
