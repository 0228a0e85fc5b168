package app.coupon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.webview.ViewModelFragment;
import binding.BindingAdapters;
import components.ComponentProvider;
import fragments.FragmentUtils;
import managers.ComponentContextWrapper;
import managers.ComponentManagerImpl;

/**
 * Hilt base for DialogHost. The cast in onAttach fails for any other subclass.
 */
public abstract class HiltHomeFragment extends ViewModelFragment
        implements ComponentProvider {

    public ComponentContextWrapper hiltContext;
    public boolean hasContext;
    public volatile ComponentManagerImpl componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        // Both onAttach overloads run this block, and the flag lets injection happen only once.
        if (!this.injected) {
            this.injected = true;
            DialogHostEntryPoint entryPoint =
                    (DialogHostEntryPoint) generatedComponent();
            DialogHost fragment = (DialogHost) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ComponentContextWrapper contextWrapper = this.hiltContext;
        // A repeat attach must use the already-wrapped activity. A different one fails the check,
        // because Hilt fragments are not retained.
        BindingAdapters.checkState(
                contextWrapper == null
                        || ComponentManagerImpl.unwrap(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            DialogHostEntryPoint entryPoint =
                    (DialogHostEntryPoint) generatedComponent();
            DialogHost fragment = (DialogHost) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking on a volatile field keeps the component manager to a single
        // instance.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ComponentManagerImpl(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public final void ensureContext() {
        // The wrapper and hasContext are set on the first call only.
        if (this.hiltContext == null) {
            Context context = super.getContext();
            this.hiltContext = new ComponentContextWrapper(context, this);
            this.hasContext = FragmentUtils.hasHiltContext(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Gives null before attach, unless a Hilt context was already detected.
        if (super.getContext() == null && !this.hasContext) {
            return null;
        }
        ensureContext();
        return hiltContext;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone makes inflated views resolve the wrapper context.
        return layoutInflater.cloneInContext(
                new ComponentContextWrapper(layoutInflater, this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();
        return FragmentUtils.hiltViewModelFactory(this, superFactory);
    }
}
