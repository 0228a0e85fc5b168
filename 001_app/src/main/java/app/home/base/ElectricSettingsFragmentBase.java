/*
 * Wires a web fragment into Hilt. On attach it makes sure a component-aware wrapper around the
 * host context exists, lazily builds the fragment component through a lock-guarded manager, and
 * runs one injection step that casts the component and the fragment to their expected types. The
 * cached wrapper is what getContext returns and what inflated views see, and the ViewModel factory
 * is decorated by Hilt. Because the wrapper persists, the fragment may attach to only one
 * activity.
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

import jp.co.lantera.ui.view.home.service.ElectricSettingsFragment;

public abstract class ElectricSettingsFragmentBase extends BaseWebFragment implements GeneratedComponentManager<Object> {

    /**
     * Set once from ensureComponentContext and kept for the fragment's life.
     */
    public ContextWrapper componentContext;
    /**
     * Holds the getContext fix flag read when the wrapper was built; it decides whether getContext
     * can return the wrapper without a superclass context.
     */
    public boolean hasParentContext;
    /**
     * Volatile so the double-checked creation in generatedComponent is visible across threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * One-way flag: once true, neither onAttach overload repeats the injection step.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            ElectricSettingsFragmentInjector injector = (ElectricSettingsFragmentInjector) generatedComponent();
            ElectricSettingsFragment fragment = (ElectricSettingsFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // With no wrapper yet the check passes; if the wrapper belongs to a different activity it
        // throws IllegalStateException.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            ElectricSettingsFragmentInjector injector = (ElectricSettingsFragmentInjector) generatedComponent();
            ElectricSettingsFragment fragment = (ElectricSettingsFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Null on first use; the locked section below creates exactly one manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Returns null before the first attach, since hasParentContext is still false and the
        // superclass context is null.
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
        // Wraps the inflater's context in a new component wrapper on every call, so inflated views
        // resolve through this fragment's component.
        return base.cloneInContext(FragmentComponentManager.createContextWrapper(base, this));
    }

    public final void ensureComponentContext() {
        if (componentContext == null) {
            // Runs only while componentContext is null, so later calls keep the first wrapper and
            // flag.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
