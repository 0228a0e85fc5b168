package app.evvefen.hilt

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.fragment.NavHostFragment
import app.callbacks2.SplashDialogClickListener
import app.webview.asBlock
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController
import jp.co.lantera.ui.view.evvefen.EvveFenFragment
import kotlinx.coroutines.launch

class EvveFenFragmentObserver(val fragment: EvveFenFragment, val kind: Int) :
    (Any?) -> Unit {
    override fun invoke(p: Any?) {
        val evveFenFragment = fragment
        when (kind) {
            0 -> {
                val viewLifecycleOwner = evveFenFragment.viewLifecycleOwner
                // A null value (after onNavigated) reaches the job, which then does nothing.
                viewLifecycleOwner.lifecycleScope.launch(
                    block = EvveFenNavigationJob(p as Unit?, evveFenFragment, null).asBlock()
                )
            }

            1 -> {
                val data = p as String?
                if (data != null) {
                    evveFenFragment.showMessage(data, SplashDialogClickListener(3, evveFenFragment))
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
                val navController = NavHostFragment.findNavController(evveFenFragment)
                // A NavHostController is popped through NavigationController.popBackStack; any other
                // controller pops itself and returns early.
                if (navController !is NavHostController) {
                    navController.popBackStack()
                    return
                }
                NavigationController.popBackStack(navController)
            }
        }
    }
}
