/*
 * Adds Hilt wiring to ViewModelFragment for a fragment injected through DialogHostEntryPoint. On
 * first attach it creates a context wrapper, fetches the generated component and casts it to that
 * entry point, and the injected flag limits this to one run. Context, layout inflater and
 * view-model factory are all routed through FragmentComponentManager, so views and view models get
 * the fragment-scoped setup. The component manager is built lazily and reused by every caller.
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

/**
 * Hilt base for CouponUseFragment2. The cast in onAttach fails for any other subclass.
 */
public abstract class HiltHomeFragment extends ViewModelFragment
        implements GeneratedComponentManager<Object> {

    /**
     * Lazily built Hilt context wrapper, returned by getContext for the rest of the fragment's
     * life.
     */
    public ContextWrapper hiltContext;
    /**
     * Stores Hilt's get-context flag; true keeps getContext returning the wrapper after detach.
     */
    public boolean hasContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Ensures injection happens in only one of the two onAttach overloads.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            DialogHostEntryPoint entryPoint =
                    (DialogHostEntryPoint) generatedComponent();
            CouponUseFragment2 fragment = (CouponUseFragment2) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContext;
        // The first attach always passes; attaching again to an activity other than the wrapper's
        // throws IllegalStateException.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            DialogHostEntryPoint entryPoint =
                    (DialogHostEntryPoint) generatedComponent();
            CouponUseFragment2 fragment = (CouponUseFragment2) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Volatile read, then a recheck under componentLock, so concurrent first calls still
        // create one manager.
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
        // Both the wrapper and the flag are set on the first call only.
        if (this.hiltContext == null) {
            Context context = super.getContext();
            this.hiltContext = FragmentComponentManager.createContextWrapper(context, this);
            this.hasContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Gives null when detached and the flag is false; otherwise builds or reuses the wrapper.
        if (super.getContext() == null && !this.hasContext) {
            return null;
        }
        ensureContext();
        return hiltContext;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through the clone resolve Hilt's fragment-wrapped context.
        return layoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();
        // Hilt's view-model factory takes the ViewModelFragment factory as its delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, superFactory);
    }
}
