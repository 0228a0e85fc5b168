/*
 * One-argument callback whose branch is chosen by what: 0 hides loading, 1 handles a tapped Myss,
 * 2 loads a store list into the adapter, 3 hands a code to dismissCallback, and anything else logs
 * a search tap and runs selectionCallback. The argument is cast to the type its branch expects, so
 * what and argument type must match. Every branch returns Unit.
 */
package app.coupon2

import app.analytics.AnalyticsTracker
import app.api.model.Myss
import app.engagement.EventTracker
import jp.co.lantera.R
import jp.co.lantera.ui.view.customView.MySSDialogFragment
import kotlin.jvm.internal.Lambda

class FragmentCallbacks(val fragment: MySSDialogFragment, val what: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    companion object {

        private const val CALLBACK = 0
        private const val STORE_ITEM = 1
        private const val FAVORITE_STORES = 2
        private const val MYSS_CODE = 3

    }

    override fun invoke(obj: Any?): Any? = when(what) {
        CALLBACK -> fragment.run {
            hideLoading()
            Unit
        }
        STORE_ITEM -> (obj as Myss).run {
            EventTracker.trackedEvents
            AnalyticsTracker.trackEvent("SSSENTAKU", "TAP", "SSSentakuList")
            // When lazyAdapter's value is true the code goes back through dismissCallback;
            // otherwise it is registered through the view model.
            if (fragment.lazyAdapter.value) {
                fragment.dismissCallback?.invoke(code)
                fragment.hideLoading()
            } else
                fragment.viewModel.value.registerSsCode(code)
            Unit
        }
        FAVORITE_STORES -> (obj as List<Myss>?).run {
            if (fragment.lazyAdapter.value) {
                val newList = ArrayList<Myss>()
                val popularStoreList = ArrayList<Myss>()
                // Entries named like mySS_store_pop are dropped, the rest keep their order, and a
                // Myss built from "-999" and near_ss is appended; for example [pop, A, B] becomes
                // [A, B, extra].
                this!!.forEach {
                    if (it.name != fragment.getString(R.string.mySS_store_pop))
                        popularStoreList.add(it)
                }
                newList.addAll(popularStoreList)
                newList.add(Myss("-999", fragment.getString(R.string.near_ss), 0, 0, 0L))
                fragment.adapter.items = newList
            } else
                fragment.adapter.items = this!!
            // The whole list was replaced, so every row is redrawn.
            fragment.adapter.notifyDataSetChanged()
            Unit
        }
        MYSS_CODE -> (obj as String?).let { code ->
            fragment.run {
                dismissCallback?.invoke(code!!)
                hideLoading()
            }
            Unit
        }
        else -> {
            EventTracker.trackedEvents
            AnalyticsTracker.trackEvent("SSSEARCH", "TAP", "SSSearch")
            fragment.run {
                hideLoading()
                selectionCallback?.invoke()
            }
            Unit
        }
    }

}
