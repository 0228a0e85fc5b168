/*
 * Prepares a web fragment for Hilt injection. The first attach builds a context wrapper linked to
 * the fragment component, and a one-time step casts the component and the fragment to their
 * expected types. The component comes from a manager created lazily behind a lock, and the wrapper
 * is then returned by getContext and used for layout inflation. ViewModel lookups go through a
 * Hilt-decorated factory, and reattaching to a different activity fails fast.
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

import jp.co.lantera.ui.view.home.service.ElectricFragment;

public abstract class ElectricFragmentBase extends BaseWebFragment implements GeneratedComponentManager<Object> {

    /**
     * Remains set after the first attach and is reused by getContext.
     */
    public ContextWrapper componentContext;
    public boolean hasParentContext;
    /**
     * Volatile field paired with componentLock so the manager is created once and seen by every
     * thread.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set before the casts, so a second onAttach call skips the injection step.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            ElectricFragmentInjector injector = (ElectricFragmentInjector) generatedComponent();
            ElectricFragment fragment = (ElectricFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // Passes on the first attach because the wrapper is still null; a later attach to another
        // activity throws IllegalStateException.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            ElectricFragmentInjector injector = (ElectricFragmentInjector) generatedComponent();
            ElectricFragment fragment = (ElectricFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Fast path: after creation no lock is taken.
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
        // If the superclass context is null and the fix flag was not read as disabled, null is
        // returned instead of the wrapper.
        if (super.getContext() == null && !hasParentContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is wrapped by DefaultViewModelFactories, which adds Hilt
        // ViewModel support on top of it.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater base = super.onGetLayoutInflater(savedInstanceState);
        return base.cloneInContext(FragmentComponentManager.createContextWrapper(base, this));
    }

    public final void ensureComponentContext() {
        if (componentContext == null) {
            // The null check keeps the first wrapper; it needs super.onAttach to have run so the
            // superclass context is present.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
