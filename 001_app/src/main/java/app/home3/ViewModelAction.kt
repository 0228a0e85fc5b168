package app.home3

import android.os.Bundle
import androidx.lifecycle.a0_2
import androidx.lifecycle.o0_2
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

/**
 * Runs one fixed action on target, chosen by kind. Target must be the type that kind casts to, or
 * invoke throws ClassCastException.
 */
class ViewModelAction(
    val kind: Int,
    val target: Any
) : () -> Any? {
    /**
     * Kinds 0 to 6 always return Unit. Kinds 7 to 10 and the fallback return their call's result,
     * so callers of those kinds read it.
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
            z5.A_2.q(a0_2.h(viewModel), null, EvveFenFinishTask(viewModel, null), 3)
            Unit
        }
        4 -> {
            (target as EvveFenViewModel).retryEvent.k(Unit)
            Unit
        }
        5 -> {
            val viewModel = target as MainViewModel
            val onError = LambdaDispatcher(19, viewModel)
            val repository = viewModel.notificationRepository
            PopinfoUtilsAsync.updateMessages(repository.context, PopinfoRefreshCallback(repository, onError))
            Unit
        }
        6 -> {
            (target as MyPageViewModel).reload()
            Unit
        }
        7 -> a0_2.g(target as o0_2)
        8 -> {
            val navController = target as m0.s_2
            m0.I_2(navController.a, navController.u_3)
        }
        9 -> m0.y_2(target as String, null, null)
        10 -> {
            // Kind 10 builds and returns the controller for this NavHostFragment. The fragment
            // must already be attached, because its context is needed before anything else.
            val overload = target as NavHostFragment
            val context = overload.context
                ?: throw IllegalStateException(
                    "NavController cannot be created before the fragment is attached"
                )
            val navHostController = m0.H_2(context)
            // moves the controller's lifecycle observer over to the fragment
            if (overload != navHostController.n) {
                val previousOwner = navHostController.n
                val lifecycleObserver = navHostController.r
                previousOwner?.lifecycle?.b(lifecycleObserver)
                navHostController.n = overload
                overload.lifecycle.a(lifecycleObserver)
            }
            val viewModelStore = overload.viewModelStore
            // The store may be swapped only while g is still empty. Once g holds entries this
            // throws, so the store has to be set before any graph.
            if (navHostController.o != b1.f_2.k(viewModelStore)) {
                if (!navHostController.g.isEmpty()) {
                    throw IllegalStateException("ViewModelStore should be set before setGraph call")
                }
                navHostController.o = b1.f_2.k(viewModelStore)
            }
            navHostController.u_3.a(
                o0.d_2(
                    overload.requireContext(),
                    overload.childFragmentManager
                )
            )
            // The container id falls back to nav_host_fragment when the fragment's id is 0 or -1,
            // so the navigator always gets a concrete id.
            navHostController.u_3.a(
                o0.f_2(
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
            val savedState: Bundle? = overload.savedStateRegistry.a("android-support-nav:fragment:navControllerState")
            // Holds a graph id read from arguments. It stays 0 when there are none, and 0 means no
            // graph is set from arguments.
            var i = 0
            if (savedState != null) {
                // Set the app class loader before reading parcelables, so app classes in the saved
                // bundle can be unmarshalled.
                savedState.classLoader = context.classLoader
                navHostController.d = savedState.getBundle("android-support-nav:controller:navigatorState")
                navHostController.e = savedState.getParcelableArray("android-support-nav:controller:backStack")
                val backStackStates = navHostController.m
                backStackStates.clear()
                val backStackDestIds = savedState.getIntArray("android-support-nav:controller:backStackDestIds")
                val backStackIds = savedState.getStringArrayList("android-support-nav:controller:backStackIds")
                // Destination ids and back stack ids are paired by position. The pairs are used
                // only when both lists are present.
                if (backStackDestIds != null && backStackIds != null) {
                    var index = 0
                    for (destId in backStackDestIds) {
                        navHostController.l.put(destId, backStackIds.get(index))
                        index++
                    }
                }
                val stateIds = savedState.getStringArrayList("android-support-nav:controller:backStackStates")
                if (stateIds != null) {
                    for (id in stateIds) {
                        val parcelables = savedState.getParcelableArray(
                            "android-support-nav:controller:backStackStates:" + id
                        )
                        if (parcelables != null) {
                            // Each saved id gets its own deque, rebuilt in saved order.
                            val states = ArrayDeque<m0.m_2>(parcelables.size)
                            for (parcelable in parcelables) {
                                states.addLast(parcelable as m0.m_2)
                            }
                            backStackStates.put(id, states)
                        }
                    }
                }
                navHostController.f = savedState.getBoolean("android-support-nav:controller:deepLinkHandled")
            }
            // The provider is registered under the same key read above, so state saved later is
            // found on the next restore.
            overload.savedStateRegistry.c(
                "android-support-nav:fragment:navControllerState",
                androidx.activity.e_2(2, navHostController)
            )
            // A restored graph id takes precedence. Arguments are consulted only when overload.c
            // is still 0.
            val graphIdState = overload.savedStateRegistry.a("android-support-nav:fragment:graphId")
            if (graphIdState != null) {
                overload.c = graphIdState.getInt("android-support-nav:fragment:graphId")
            }
            overload.savedStateRegistry.c(
                "android-support-nav:fragment:graphId",
                androidx.activity.e_2(3, overload)
            )
            val graphId = overload.c
            val navInflater = navHostController.B
            var startDestinationArgs: Bundle? = null
            // Zero means no graph. Start destination args are passed only for a graph taken from
            // arguments.
            if (graphId != 0) {
                navHostController.z((navInflater.value as m0.I_2).b(graphId), null)
            } else {
                val arguments = overload.arguments
                if (arguments != null) {
                    i = arguments.getInt("android-support-nav:fragment:graphId")
                }
                if (arguments != null) {
                    startDestinationArgs = arguments.getBundle("android-support-nav:fragment:startDestinationArgs")
                }
                if (i != 0) {
                    navHostController.z((navInflater.value as m0.I_2).b(i), startDestinationArgs)
                }
            }
            navHostController
        }
        else -> (target as g3.e_2).b()
    }
}
