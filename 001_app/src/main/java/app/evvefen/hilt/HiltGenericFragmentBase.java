/*
 * Gives EvveFenDialogFragment its Hilt wiring on top of ViewModelFragment. The one-time injection
 * check is written inline in both onAttach overloads rather than in a separate inject method. The
 * component manager is created once under a lock, the context wrapper is cached after first use,
 * and the default view-model factory is wrapped with Hilt's. All overrides are final, so
 * subclasses cannot add another layer.
 */
package app.evvefen.hilt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.webview.ViewModelFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt base for EvveFenDialogFragment. It owns the fragment component manager and a context
 * wrapper, and it runs injection at most once.
 */
public abstract class HiltGenericFragmentBase extends ViewModelFragment implements GeneratedComponentManager<Object> {
    /**
     * Shared by every generatedComponent call on this instance; volatile so a manager published
     * inside the lock is visible to the unlocked check.
     */
    public volatile FragmentComponentManager componentManager;
    public FragmentContextWrapper contextWrapper;
    public boolean isHiltContext;
    public final Object componentManagerLock = new Object();
    /**
     * Shared by both onAttach overloads, so whichever runs first does the check and the other
     * returns early.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every attach, even when injection has already happened; it does nothing once the
        // wrapper exists.
        ensureContextWrapper();
        if (this.injected) {
            return;
        }
        this.injected = true;
        // Nothing to inject; the casts only check the component and fragment types.
        GenericFragmentComponent component = (GenericFragmentComponent) generatedComponent();
        // Throws ClassCastException on first attach if this instance is not a
        // EvveFenDialogFragment. Only that class can extend this base.
        EvveFenDialogFragment fragment = (EvveFenDialogFragment) this;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentContextWrapper = this.contextWrapper;
        // A null wrapper means no earlier attach, so the check passes; otherwise the wrapper's
        // activity must be the one now attaching.
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        if (this.injected) {
            return;
        }
        this.injected = true;
        // Nothing to inject; the casts only check the component and fragment types.
        GenericFragmentComponent component = (GenericFragmentComponent) generatedComponent();
        EvveFenDialogFragment fragment = (EvveFenDialogFragment) this;
    }

    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                // Rechecked under the lock so concurrent first calls agree on one manager.
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Returns null only while the base context is null and the stored flag is false; otherwise
        // the wrapper is built if needed and returned.
        if (super.getContext() == null && !this.isHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory creates Hilt view models and hands the rest to the base factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), (HiltGenericFragmentBase) this);
            this.isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // A fresh wrapper around the inflater's context is made per call; it is not stored in
        // contextWrapper.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, (HiltGenericFragmentBase) this));
    }
}
