/*
 * Supplies Hilt support to a web fragment. Its onAttach overloads make sure a component-aware
 * context wrapper exists and run a single injection step; the fragment component comes from a
 * manager created lazily by double-checked locking. Afterwards getContext and the layout inflater
 * use the wrapper, and the default ViewModel factory is decorated by Hilt. A check rejects
 * reattachment to another activity, since the cached wrapper would still point at the old one.
 */
package app.home.base;

import app.webview.BaseWebFragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import jp.co.lantera.ui.view.home.service.CosmoTheCardFragment;

public abstract class CosmoTheCardFragmentBase extends BaseWebFragment implements GeneratedComponentManager<Object> {

    /**
     * Holds the wrapper built on first attach; later calls reuse it.
     */
    public ContextWrapper componentContext;
    public boolean hasParentContext;
    /**
     * Lazily created and shared by every call to generatedComponent; volatile so the unlocked
     * first read sees a fully built object.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Guards the one-time injection step across both onAttach overloads.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        // The casts throw ClassCastException if the component or this instance is not of the
        // expected type; the flag is already true by then.
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CosmoTheCardFragmentInjector injector = (CosmoTheCardFragmentInjector) generatedComponent();
            CosmoTheCardFragment fragment = (CosmoTheCardFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // No wrapper yet means first attach and the check passes; a wrapper from another activity
        // throws IllegalStateException.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CosmoTheCardFragmentInjector injector = (CosmoTheCardFragmentInjector) generatedComponent();
            CosmoTheCardFragment fragment = (CosmoTheCardFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                // Rechecked under the lock because another thread may have created the manager
                // after the unlocked check.
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Before any attach both conditions hold and null is returned; once attached, callers get
        // the component-aware wrapper.
        if (super.getContext() == null && !hasParentContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater base = super.onGetLayoutInflater(savedInstanceState);
        // Builds a new wrapper from the inflater's context on each call, so views inflated through
        // it see this fragment's component.
        return base.cloneInContext(FragmentComponentManager.createContextWrapper(base, this));
    }

    public final void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
