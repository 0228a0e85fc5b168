package app.coupon2

import androidx.lifecycle.i
import jp.co.lantera.ui.view.customView.MySSDialogFragment

suspend fun observeStores(fragment: MySSDialogFragment) {

    // Collection is scoped to the view lifecycle owner rather than to the fragment.
    fragment.viewLifecycleOwner.i(storeCollector(fragment))

}
