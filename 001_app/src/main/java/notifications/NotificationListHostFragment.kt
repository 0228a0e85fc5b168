/*
 * Hosts one notification tab page with a store selector, under its own Hilt component. Attaching
 * builds a Hilt context wrapper and the component once, and getContext and onGetLayoutInflater
 * hand out that wrapper. The view model lives in this fragment's own store. onViewCreated fills
 * the store label and routes selector taps to StoreSelectCallback, which later writes back the
 * label, selectedStoreCode and list filter.
 */
package notifications

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import app.image.setOnSingleClickListener
import app.ui.binding.ItemVisibilityHolder
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.Preconditions

import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.tracing.Trace

import jp.co.lantera.R
import jp.co.lantera.ui.viewmodel.MySSViewModel

class NotificationListHostFragment : Fragment(), GeneratedComponentManager<Any>, TraceFieldInterface {

    /**
     * Built on first need by initContextWrapper and kept after that; getContext returns it instead
     * of the plain host context.
     */
    var contextWrapper: ContextWrapper? = null
    /**
     * Set from the Hilt flag when the wrapper is built; if true, getContext keeps returning the
     * wrapper even after the host context is gone.
     */
    var contextReady = false

    /**
     * Volatile plus the double-checked lock in generatedComponent ensure only one
     * FragmentComponentManager is created, even on concurrent first calls.
     */
    @Volatile
    var componentManager: FragmentComponentManager? = null  // Created under `lock`
    val lock = Any()
    /**
     * Shared by both onAttach overloads, so the component lookup runs once per instance even when
     * both are called.
     */
    var injected = false

    /**
     * Non-null only from onCreateView until onDestroyView; the !! uses here and in
     * StoreSelectCallback need the view to exist.
     */
    var binding: ItemVisibilityHolder? = null

    /**
     * Resolves to this fragment itself, so the view model below is kept in this fragment's own
     * store. NONE mode does no locking, so first access must come from one thread.
     */
    private val ownerLazy: Lazy<ViewModelStoreOwner> =
        lazy(LazyThreadSafetyMode.NONE) { FragmentArgumentProvider(this, 0).invoke() as ViewModelStoreOwner }

    @Suppress("UNCHECKED_CAST")
    val viewModel: MySSViewModel by createViewModelLazy(
        MySSViewModel::class,
        ViewModelOwnerProvider(ownerLazy, 0) as () -> ViewModelStore,
        ViewModelOwnerProvider(ownerLazy, 1) as () -> CreationExtras,
        {
            val owner = ownerLazy.value
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory
        }
    )
    var viewModelReady = true
    /**
     * Read from the arguments on first use; the fragment must be created with a TabType under
     * arg_tabType, or requireArguments or the cast throws.
     */
    val tabType: TabType by lazy { FragmentArgumentProvider(this, 1).invoke() as TabType }
    var selectedStoreCode: String = ""
    // 一覧の先頭のページ（NotificationListFragment.markFirstFragmentRead）で、すべて既読にすると決まったか
    var readAllListener = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContextWrapper()
        if (!injected) {
            injected = true
            (generatedComponent() as NotificationFragmentComponent).javaClass
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val contextWrapper = contextWrapper
        // A repeat attach is allowed only if the existing wrapper resolves to the same activity;
        // otherwise this throws.
        Preconditions.checkState(
            contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContextWrapper()
        if (!injected) {
            injected = true
            (generatedComponent() as NotificationFragmentComponent).javaClass
        }
    }

    override fun _nr_setTrace(nRTrace: Trace?) {}

    override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = FragmentComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    override fun getContext(): Context? {
        // Example: before attach, the super context is null and contextReady is false, so null is
        // returned; after attach the wrapper is returned.
        return if (super.getContext() == null && !contextReady) null else {
            initContextWrapper()
            contextWrapper
        }
    }

    /**
     * Wraps the normal fragment factory with Hilt's, so view models made through it come from the
     * Hilt graph.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_notification_tab, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    fun initContextWrapper() {
        if (contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.lifecycleOwner = viewLifecycleOwner
        binding!!.setIsFavoriteStores(tabType == TabType.FAVORITE_STORES)
        binding!!.setText(
            if (viewModel.ssStatusLive.value?.code == "700565") {
                getString(R.string.mco_search_mss_tv)
            } else (viewModel.ssStatusLive.value?.name ?: getString(R.string.mco_search_mss_tv))
        )
        binding!!.ssSelectView.setOnSingleClickListener(StoreSelectCallback(this, 1))
    }
}
