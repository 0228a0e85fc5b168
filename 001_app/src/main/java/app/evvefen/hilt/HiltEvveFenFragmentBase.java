/*
 * Provides Hilt wiring for EvveFenFragment on top of BaseWebFragment. It holds a component manager
 * made once under a lock, a context wrapper cached after the first attach or getContext call, and
 * a view-model factory that delegates to the base one. Its injection step runs once. Subclasses
 * may override attach, getContext, inject and onGetLayoutInflater, while generatedComponent and
 * the view-model factory stay final.
 */
package app.evvefen.hilt;

import app.webview.BaseWebFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import jp.co.lantera.ui.view.evvefen.EvveFenFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;
import dagger.hilt.internal.GeneratedComponentManager;

import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt base for EvveFenFragment on top of BaseWebFragment. Its onAttach, getContext, inject and
 * onGetLayoutInflater are non-final so subclasses can add their own layer.
 */
public abstract class HiltEvveFenFragmentBase extends BaseWebFragment implements GeneratedComponentManager<Object> {
    /**
     * Stays null until generatedComponent is first called and is never replaced afterwards.
     */
    public volatile FragmentComponentManager componentManager;
    public FragmentContextWrapper contextWrapper;
    public boolean isHiltContext;
    public final Object componentManagerLock = new Object();
    public boolean injected = false;

    @Override
    public void onAttach(Context context) {
        // Base attach first, then the wrapper, then inject; building the wrapper earlier could
        // wrap a null context.
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentContextWrapper = this.contextWrapper;
        // Once this instance holds a wrapper, it may not be reused under a different activity; the
        // first attach always passes.
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                // The second check inside the lock stops two racing callers from each creating a
                // manager.
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public Context getContext() {
        // Example: after detach the base context is null; with isHiltContext false this returns
        // null, and with it true the cached wrapper is still returned.
        if (super.getContext() == null && !this.isHiltContext) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory handles Hilt view models and delegates the rest to the base factory
        // passed in.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, (HiltEvveFenFragmentBase) this));
    }

    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), (HiltEvveFenFragmentBase) this);
            // Both fields are set only inside this null check, so neither changes after the first
            // call.
            this.isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void inject() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        // Nothing to inject; the casts only check the component and fragment types.
        EvveFenFragmentComponent component = (EvveFenFragmentComponent) generatedComponent();
        // Throws ClassCastException if this instance is not a EvveFenFragment.
        EvveFenFragment fragment = (EvveFenFragment) this;
    }
}
