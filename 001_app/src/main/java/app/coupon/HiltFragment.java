/*
 * Provides the Hilt layer for CouponUseFragment on top of ViewModelFragment. The first onAttach
 * builds a context wrapper, obtains the fragment component and casts it to
 * CouponUseFragmentEntryPoint, and the injected flag makes this happen once. getContext,
 * onGetLayoutInflater and getDefaultViewModelProviderFactory are overridden so the context,
 * inflated views and view models all come from Hilt's FragmentComponentManager. The manager is
 * created lazily on first use and shared afterwards.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.webview.ViewModelFragment;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltFragment extends ViewModelFragment implements GeneratedComponentManager<Object> {

    /**
     * Hilt-wrapped context, created once by ensureContext and handed out by getContext.
     */
    public ContextWrapper hiltContext;
    /**
     * Read from Hilt's get-context flag; when true the wrapper survives detach in getContext.
     */
    public boolean hasContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Flipped before injection so the two onAttach overloads never both run it.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            CouponUseFragmentEntryPoint entryPoint =
                    (CouponUseFragmentEntryPoint) generatedComponent();
            // Attaching throws ClassCastException if this is not a CouponUseFragment or the
            // component does not implement the entry point.
            CouponUseFragment fragment = (CouponUseFragment) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContext;
        // Passes while no wrapper exists; a later attach whose activity differs from the wrapper's
        // throws IllegalStateException.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            CouponUseFragmentEntryPoint entryPoint =
                    (CouponUseFragmentEntryPoint) generatedComponent();
            CouponUseFragment fragment = (CouponUseFragment) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked lock on a volatile field, so concurrent callers share a single
        // FragmentComponentManager.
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
            // The wrapper is made from the context at the time of the first call and kept.
            this.hiltContext = FragmentComponentManager.createContextWrapper(context, this);
            this.hasContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Returns null only if detached and the flag is false; otherwise it makes sure the wrapper
        // exists and returns it.
        if (super.getContext() == null && !this.hasContext) {
            return null;
        }
        ensureContext();
        return hiltContext;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Clones the inflater with a Hilt wrapper so inflated views see the fragment component.
        return layoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();
        // Hilt's factory wraps the ViewModelFragment factory as its delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, superFactory);
    }
}
