package app.coupon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.webview.ViewModelFragment;
import binding.BindingAdapters;
import components.ComponentProvider;
import fragments.FragmentUtils;
import managers.ComponentContextWrapper;
import managers.ComponentManagerImpl;

/**
 * Base class that gives the fragment a wrapped context, a lazily built component and the Hilt view
 * model factory.
 */
public abstract class HiltFragment extends ViewModelFragment implements ComponentProvider {

    public ComponentContextWrapper hiltContext;
    public boolean hasContext;
    public volatile ComponentManagerImpl componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        // Both onAttach overloads can run for one attach, so the flag keeps injection to once per
        // instance.
        if (!this.injected) {
            this.injected = true;
            CouponUseFragmentEntryPoint entryPoint =
                    (CouponUseFragmentEntryPoint) generatedComponent();
            CouponUseFragment fragment = (CouponUseFragment) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ComponentContextWrapper contextWrapper = this.hiltContext;
        // A second attach must reuse the activity already wrapped. A different one fails here,
        // because a retained fragment would keep the old context.
        BindingAdapters.checkState(
                contextWrapper == null
                        || ComponentManagerImpl.unwrap(contextWrapper) == activity,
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
        // ComponentManagerImpl.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ComponentManagerImpl(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public final void ensureContext() {
        // The wrapper is built once and kept, and hasContext records whether the base context is a
        // Hilt one.
        if (this.hiltContext == null) {
            Context context = super.getContext();
            this.hiltContext = new ComponentContextWrapper(context, this);
            this.hasContext = FragmentUtils.hasHiltContext(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Before attach this returns null, unless an earlier wrap found a Hilt context.
        if (super.getContext() == null && !this.hasContext) {
            return null;
        }
        ensureContext();
        return hiltContext;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater see the wrapper context rather than the plain one.
        return layoutInflater.cloneInContext(
                new ComponentContextWrapper(layoutInflater, this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();
        return FragmentUtils.hiltViewModelFactory(this, superFactory);
    }
}
