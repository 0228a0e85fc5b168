package app.evvefen.hilt

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.callbacks2.SplashDialogClickListener
import app.webview.BaseFragment
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import jp.co.lantera.ui.view.evvefen.EvveFenFragment
import m0.H_2

class EvveFenFragmentObserver(val fragment: EvveFenFragment, val kind: Int) :
    (Any?) -> Unit {
    override fun invoke(p: Any?) {
        val evveFenFragment = fragment
        when (kind) {
            0 -> {
                val viewLifecycleOwner = evveFenFragment.viewLifecycleOwner
                z5.A_2.q(
                    viewLifecycleOwner.lifecycleScope,
                    null,
                    CarWashEntryPoint(p as Unit, evveFenFragment, null),
                    3
                )
            }

            1 -> {
                val data = p as String?
                if (data != null) {
                    BaseFragment.showMessage(evveFenFragment, data, SplashDialogClickListener(3, evveFenFragment), 5)
                }
            }

            else -> {
                val scode = p as String?
                val fragmentManager = evveFenFragment.requireActivity().supportFragmentManager
                val result = Bundle()
                // A null scode is stored as null.
                result.putString("scode", scode)
                // The result goes to the activity's fragment manager, where EvveFenDialogFragment
                // listens under the same key.
                fragmentManager.setFragmentResult("dismissEvveFenDialog", result)
                val navController = j2.g_2.f(evveFenFragment)
                // An H_2 controller is popped through NavigationController.popBackStack; any other
                // controller uses r() and returns early.
                if (navController !is H_2) {
                    navController.r()
                    return
                }
                NavigationController.popBackStack(navController as H_2)
            }
        }
    }
}
