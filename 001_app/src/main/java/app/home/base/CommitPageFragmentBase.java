/*
 * Gives a web fragment its Hilt wiring. Attaching the fragment creates a context wrapper bound to
 * the fragment component, and the injection step runs once per instance, casting the lazily built
 * component and the fragment to their expected types. getContext returns the wrapper, layout
 * inflation is redone against a fresh wrapper, and ViewModel creation goes through Hilt's default
 * factories. The cached wrapper ties the fragment to the first activity it attaches to.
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

import jp.co.lantera.ui.view.home.service.CommitPageFragment;

public abstract class CommitPageFragmentBase extends BaseWebFragment implements GeneratedComponentManager<Object> {

    /**
     * Created once in ensureComponentContext; getContext returns this object rather than the
     * superclass context.
     */
    public ContextWrapper componentContext;
    /**
     * Copied from the getContext fix flag; if true, getContext keeps returning the wrapper even
     * when the superclass context is null.
     */
    public boolean hasParentContext;
    /**
     * Volatile because generatedComponent checks it outside the lock before entering.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Stops a second injection pass when the Context and Activity overloads of onAttach both run.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CommitPageFragmentInjector injector = (CommitPageFragmentInjector) generatedComponent();
            CommitPageFragment fragment = (CommitPageFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // The first attach finds no wrapper and passes; a later attach to a different activity
        // throws IllegalStateException.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CommitPageFragmentInjector injector = (CommitPageFragmentInjector) generatedComponent();
            CommitPageFragment fragment = (CommitPageFragment) this;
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
        // Every caller gets its component from the single manager created above.
        return componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        if (super.getContext() == null && !hasParentContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the superclass factory to DefaultViewModelFactories, which layers Hilt's
        // ViewModel handling over it.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater base = super.onGetLayoutInflater(savedInstanceState);
        return base.cloneInContext(FragmentComponentManager.createContextWrapper(base, this));
    }

    public final void ensureComponentContext() {
        if (componentContext == null) {
            // Runs only while componentContext is null, so the wrapper and flag are fixed by the
            // first call after attach.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
