/*
 * Connects a web fragment to Hilt dependency injection. On attach it wraps the host context in a
 * component-aware wrapper and builds the fragment component once. It then runs a one-time
 * injection step that casts the component and the fragment to their expected types. getContext and
 * the layout inflater hand out the wrapper instead of the plain host context, and ViewModels come
 * from a factory layered over the superclass one. The wrapper is kept for the fragment's life, so
 * reattaching to a different activity is rejected.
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

import jp.co.lantera.ui.view.home.service.CarMaintenanceFragment;

public abstract class CarMaintenanceFragmentBase extends BaseWebFragment implements GeneratedComponentManager<Object> {

    /**
     * Built on first attach by ensureComponentContext and reused afterwards; nothing here clears
     * it.
     */
    public ContextWrapper componentContext;
    public boolean hasParentContext;
    /**
     * Volatile so the double-checked lock in generatedComponent publishes a fully built manager to
     * other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set before the casts, so the injection step runs once per instance even when both onAttach
     * overloads are called.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CarMaintenanceFragmentInjector injector = (CarMaintenanceFragmentInjector) generatedComponent();
            CarMaintenanceFragment fragment = (CarMaintenanceFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // On first attach the wrapper is still null and the check passes; attaching again to
        // another activity, as with a retained instance, throws IllegalStateException.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CarMaintenanceFragmentInjector injector = (CarMaintenanceFragmentInjector) generatedComponent();
            CarMaintenanceFragment fragment = (CarMaintenanceFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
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
        // hasParentContext is only set in ensureComponentContext, so before the first attach this
        // returns null instead of wrapping a missing context.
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
        // Each call builds a new wrapper around the inflater's own context, so views inflated here
        // resolve dependencies through this fragment's component.
        return base.cloneInContext(FragmentComponentManager.createContextWrapper(base, this));
    }

    public final void ensureComponentContext() {
        if (componentContext == null) {
            // Needs super.onAttach to have run so the superclass context exists; once
            // componentContext is set, later calls change nothing.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
