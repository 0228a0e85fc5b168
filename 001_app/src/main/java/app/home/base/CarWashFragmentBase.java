/*
 * Attaches a web fragment to Hilt. When the fragment attaches, it builds a context wrapper tied to
 * the fragment component, creates that component lazily under a lock, and runs a single injection
 * pass that checks the component and fragment types by casting. The wrapper then backs getContext
 * and the layout inflater, and the default ViewModel factory is wrapped so it can supply injected
 * ViewModels. Because the wrapper is cached, the fragment must stay bound to one activity.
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

import jp.co.lantera.ui.view.home.service.CarWashFragment;

public abstract class CarWashFragmentBase extends BaseWebFragment implements GeneratedComponentManager<Object> {

    /**
     * Cached wrapper around the host context; it stays non-null after the first attach.
     */
    public ContextWrapper componentContext;
    public boolean hasParentContext;
    public volatile FragmentComponentManager componentManager;
    /**
     * Read without the lock on the fast path, which is why it is volatile.
     */
    public final Object componentLock = new Object();
    /**
     * Private monitor for the lazy creation of componentManager.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        if (!injected) {
            // Flipped first, so a failing cast still leaves the flag set and the injection step is
            // not retried.
            injected = true;
            // Members injection: only the component and target types are checked
            CarWashFragmentInjector injector = (CarWashFragmentInjector) generatedComponent();
            CarWashFragment fragment = (CarWashFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.componentContext;
        // Passes when no wrapper exists yet; throws IllegalStateException if the cached wrapper
        // belongs to a different activity than the one now attaching.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CarWashFragmentInjector injector = (CarWashFragmentInjector) generatedComponent();
            CarWashFragment fragment = (CarWashFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            // Second null check inside the lock stops two threads from each creating a manager.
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
        // Returns null only when there is no superclass context and the getContext fix flag was
        // not seen as disabled; otherwise the cached wrapper is returned.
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
        // cloneInContext keeps the inflater's setup while making inflated views see this
        // fragment's component context.
        return base.cloneInContext(FragmentComponentManager.createContextWrapper(base, this));
    }

    public final void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            hasParentContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
