/*
 * Runs a collector on the fragment's view lifecycle through whenStarted, and hands each store list
 * the view model emits to FragmentCallbacks with what 2.
 */
package app.coupon2

import androidx.lifecycle.whenStarted
import jp.co.lantera.ui.view.customView.MySSDialogFragment
import kotlinx.coroutines.CoroutineScope

suspend fun observeStores(fragment: MySSDialogFragment) {

    fragment.viewLifecycleOwner.whenStarted(storeCollector(fragment))

}

/**
 * ダイアログのビューモデルの店舗一覧を集めて、FragmentCallbacks 2（一覧の表示）に渡す。
 */
private fun storeCollector(fragment: MySSDialogFragment): suspend CoroutineScope.() -> Unit = {
    fragment.viewModel.value.storeData.collect { stations -> FragmentCallbacks(fragment, 2)(stations) }
}
