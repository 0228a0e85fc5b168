/*
 * Bundles many unrelated deferred calls behind one no-argument function. kind chooses the action,
 * and target is the object it acts on, which must be of the type that kind casts to. Kinds 0 to 6
 * trigger view model work and return Unit. Kinds 7 to 10 return an object: a view model store, a
 * navigation inflater, a deep link, or a fully wired NavHostController. Kind 10 builds the
 * controller for a NavHostFragment and registers saved state providers, so its navigation state
 * and graph id are saved with the fragment.
 */
package app.home3

import android.os.Bundle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavDeepLink
import androidx.navigation.NavHostController
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import app.callbacks.LambdaDispatcher
import app.engagement.PopinfoRefreshCallback
import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.BaseViewModel
import jp.co.lantera.ui.viewmodel.CouponDetailViewModel
import jp.co.lantera.ui.viewmodel.CouponUseViewModel
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel
import jp.co.lantera.ui.viewmodel.EvveFenViewModel
import jp.co.lantera.ui.viewmodel.MainViewModel
import jp.co.lantera.ui.viewmodel.MyPageViewModel
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync
import kotlinx.coroutines.launch

class ViewModelAction(
    val kind: Int,
    val target: Any
) : () -> Any? {
    /**
     * A target of the wrong type for its kind throws ClassCastException.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            (target as BaseViewModel).refreshAccess()
            Unit
        }
        1 -> {
            (target as CouponDetailViewModel).requestCouponDetail()
            Unit
        }
        2 -> {
            (target as CouponUseViewModel).useCoupon()
            Unit
        }
        3 -> {
            val viewModel = target as EvveFenFinishViewModel
            // The job runs in viewModelScope, so it is cancelled when the view model is cleared;
            // invoke returns before the job finishes.
            viewModel.viewModelScope.launch { EvveFenFinishJob(viewModel)() }
            Unit
        }
        4 -> {
            (target as EvveFenViewModel).searchResults.value = Unit
            Unit
        }
        5 -> {
            val viewModel = target as MainViewModel
            val onError = LambdaDispatcher(19, viewModel)
            val repository = viewModel.notificationRepository
            // The update is asynchronous; its outcome goes to PopinfoRefreshCallback together with
            // the repository and the error dispatcher.
            PopinfoUtilsAsync.updateMessages(repository.context, PopinfoRefreshCallback(repository, onError))
            Unit
        }
        6 -> {
            (target as MyPageViewModel).loadMyPage()
            Unit
        }
        // Returns the owner's store itself rather than Unit.
        7 -> (target as ViewModelStoreOwner).viewModelStore
        8 -> {
            val navController = target as NavController
            navController.navInflater
        }
        // target must be a URI pattern string; the link is built with no action or MIME type.
        9 -> NavDeepLink.Builder.fromUriPattern(target as String).build()
        10 -> {
            val overload = target as NavHostFragment
            // Fails fast when the fragment has no context, that is, before it is attached.
            val context = overload.context
                ?: throw IllegalStateException(
                    "NavController cannot be created before the fragment is attached"
                )
            val navHostController = NavHostController(context)
            // moves the controller's lifecycle observer over to the fragment
            navHostController.setLifecycleOwner(overload)
            // The store has to be set before any graph.
            navHostController.setViewModelStore(overload.viewModelStore)
            // Both navigators use the fragment's child fragment manager, so destinations live
            // inside this host.
            navHostController.navigatorProvider.addNavigator(
                DialogFragmentNavigator(
                    overload.requireContext(),
                    overload.childFragmentManager
                )
            )
            // The container id is the fragment's own id unless that is 0 or -1, in which case
            // R.id.nav_host_fragment is used.
            navHostController.navigatorProvider.addNavigator(
                FragmentNavigator(
                    overload.requireContext(),
                    overload.childFragmentManager,
                    if (overload.id != 0 && overload.id != -1) {
                        overload.id
                    } else {
                        R.id.nav_host_fragment
                    }
                )
            )
            // restores the controller's saved navigation state
            val savedState: Bundle? = overload.savedStateRegistry.consumeRestoredStateForKey("android-support-nav:fragment:navControllerState")
            if (savedState != null) {
                // The class loader lets the restored bundle unmarshal the app's own parcelable
                // classes.
                savedState.classLoader = context.classLoader
                navHostController.restoreState(savedState)
            }
            // The provider is called at each save and captures the controller's current state; a
            // null result is replaced by Bundle.EMPTY.
            overload.savedStateRegistry.registerSavedStateProvider("android-support-nav:fragment:navControllerState") {
                navHostController.saveState() ?: Bundle.EMPTY
            }
            // A restored graph id takes precedence; arguments are consulted only when it is 0.
            var graphId = overload.savedStateRegistry
                .consumeRestoredStateForKey("android-support-nav:fragment:graphId")
                ?.getInt("android-support-nav:fragment:graphId") ?: 0
            val arguments = overload.arguments
            var startDestinationArgs: Bundle? = null
            // On first creation the graph id and start arguments come from arguments. After
            // recreation with a saved non-zero id, arguments are ignored and startDestinationArgs
            // stays null.
            if (graphId == 0 && arguments != null) {
                graphId = arguments.getInt("android-support-nav:fragment:graphId")
                startDestinationArgs = arguments.getBundle("android-support-nav:fragment:startDestinationArgs")
            }
            // Copied into a val so the provider lambda saves the final resolved id.
            val savedGraphId = graphId
            overload.savedStateRegistry.registerSavedStateProvider("android-support-nav:fragment:graphId") {
                Bundle().apply { putInt("android-support-nav:fragment:graphId", savedGraphId) }
            }
            // With id 0 no graph is set here, and the controller is returned without one.
            if (graphId != 0) {
                navHostController.setGraph(navHostController.navInflater.inflate(graphId), startDestinationArgs)
            }
            // The returned controller has its lifecycle owner, store and navigators set, plus the
            // graph when the id was non-zero.
            navHostController
        }
        // No caller passes another kind. The obfuscated library type of this branch (g3.e_2) is not
        // served; it is taken as the no-arg function it calls, as LambdaAdapter's delegating kinds do.
        else -> (target as () -> Any?).invoke()
    }
}
