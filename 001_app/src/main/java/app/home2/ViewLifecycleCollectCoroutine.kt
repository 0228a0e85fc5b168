package app.home2

import androidx.lifecycle.a0_2
import jp.co.lantera.ui.view.home.HomeFragment

suspend fun collectViewLifecycle(fragment: HomeFragment) {
    a0_2.i(fragment.viewLifecycleOwner) {
        AgreementStore(fragment)
    }
}
