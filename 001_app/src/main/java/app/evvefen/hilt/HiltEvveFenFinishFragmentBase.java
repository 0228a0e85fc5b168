/*
 * Supplies the Hilt wiring for EvveFenFinishFragment on top of BaseFragment: a lazily created
 * component manager, a cached context wrapper, a Hilt-aware view-model factory and a one-time
 * injection step. Attach builds the wrapper from the base context and then calls inject.
 * generatedComponent creates the manager under a lock the first time. It is final here, so any
 * subclass that replaces inject still uses this component source.
 */
package app.evvefen.hilt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.webview.BaseFragment;

import jp.co.lantera.ui.view.evvefen.EvveFenFinishFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt base for EvveFenFinishFragment. It owns the component manager and context wrapper. Its
 * non-final onAttach, getContext, inject and onGetLayoutInflater let subclasses layer their own
 * versions on top.
 */
public abstract class HiltEvveFenFinishFragmentBase extends BaseFragment implements GeneratedComponentManager<Object> {
    /**
     * volatile so the unlocked null check in generatedComponent sees a fully published manager.
     */
    public volatile FragmentComponentManager componentManager;
    public FragmentContextWrapper contextWrapper;
    public boolean isHiltContext;
    /**
     * Used only while creating componentManager.
     */
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentContextWrapper = this.contextWrapper;
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: callers racing on the first call create only one manager, and
        // later calls skip the lock.
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        // The manager builds or returns the component; inject casts it to
        // EvveFenFinishFragmentComponent.
        return this.componentManager.generatedComponent();
    }

    @Override
    public Context getContext() {
        if (super.getContext() == null && !this.isHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the base factory so Hilt view models can be created; other view models fall back
        // to the base factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), (HiltEvveFenFinishFragmentBase) this);
            // Recorded only when the wrapper is first built; getContext uses it to decide whether
            // to keep returning the wrapper after the base context becomes null.
            this.isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Views inflated through this inflater see a Hilt context tied to this fragment; a new
        // wrapper is built on every call.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, (HiltEvveFenFinishFragmentBase) this));
    }

    public void inject() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        // Nothing to inject; the casts only check the component and fragment types.
        EvveFenFinishFragmentComponent component = (EvveFenFinishFragmentComponent) generatedComponent();
        // Throws ClassCastException if this instance is not a EvveFenFinishFragment.
        EvveFenFinishFragment fragment = (EvveFenFinishFragment) this;
    }
}
