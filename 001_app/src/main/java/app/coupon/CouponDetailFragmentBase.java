/*
 * Supplies Hilt's fragment wiring for CouponDetailFragment on top of BaseFragment. The first
 * attach wraps the host context, builds the fragment component and casts it to the fragment's
 * entry point, and a flag keeps this to one run. getContext, the layout inflater and the
 * view-model factory all go through Hilt's FragmentComponentManager, so views and view models see
 * the fragment-scoped context. The component manager is created lazily and shared by every caller,
 * and the context wrapper is built once and then reused.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.webview.BaseFragment;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import jp.co.lantera.ui.view.coupon.CouponDetailFragment;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class CouponDetailFragmentBase extends BaseFragment
        implements GeneratedComponentManager<Object> {

    /**
     * Wrapper around the host context, created on first attach and kept after that; getContext
     * hands this out instead of the raw context.
     */
    public ContextWrapper hiltContext;
    /**
     * Cached result of Hilt's get-context flag; when true, getContext keeps returning the old
     * wrapper even after super.getContext() turns null.
     */
    public boolean hasContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set before the entry point is fetched, so whichever onAttach overload runs first does the
     * work and the other one skips it.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            CouponDetailFragmentEntryPoint entryPoint =
                    (CouponDetailFragmentEntryPoint) generatedComponent();
            // Both casts throw ClassCastException if the component lacks the entry point or this
            // object is not a CouponDetailFragment, so a wrong subclass fails at attach.
            CouponDetailFragment fragment = (CouponDetailFragment) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContext;
        // The first attach passes because no wrapper exists yet; a later attach to a different
        // activity, as with a retained fragment on a recreated activity, throws
        // IllegalStateException.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            CouponDetailFragmentEntryPoint entryPoint =
                    (CouponDetailFragmentEntryPoint) generatedComponent();
            CouponDetailFragment fragment = (CouponDetailFragment) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on the volatile field, so at most one FragmentComponentManager is
        // ever created.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public final void ensureContext() {
        if (this.hiltContext == null) {
            Context context = super.getContext();
            this.hiltContext = FragmentComponentManager.createContextWrapper(context, this);
            this.hasContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Null only when detached and the flag is false; otherwise the wrapper is built if missing
        // and returned.
        if (super.getContext() == null && !this.hasContext) {
            return null;
        }
        ensureContext();
        return hiltContext;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater carries a Hilt wrapper, so views inflated through it resolve the
        // fragment's component.
        return layoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();
        // The BaseFragment factory is handed to Hilt as the delegate that Hilt's factory wraps.
        return DefaultViewModelFactories.getFragmentFactory(this, superFactory);
    }
}
