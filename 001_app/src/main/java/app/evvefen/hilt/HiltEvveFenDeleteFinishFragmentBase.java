/*
 * Adds a per-class Hilt attachment layer for the delete-finish screen on top of
 * EvveFenFinishFragment. On attach it builds and caches its own fragment context wrapper, then
 * runs a one-time injection step that checks the component type. getContext and
 * onGetLayoutInflater hand out Hilt-wrapped contexts, and every override is final, so no further
 * subclass can change this layer.
 */
package app.evvefen.hilt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import jp.co.lantera.ui.view.evvefen.EvveFenDeleteFinishFragment;
import jp.co.lantera.ui.view.evvefen.EvveFenFinishFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt layer that sits over EvveFenFinishFragment for EvveFenDeleteFinishFragment. Fields end in 2
 * so they stay separate from same-purpose fields higher in the hierarchy.
 */
public abstract class HiltEvveFenDeleteFinishFragmentBase extends EvveFenFinishFragment {
    /**
     * Created lazily by ensureContextWrapper2 from the superclass context and reused for the
     * fragment's lifetime.
     */
    public FragmentContextWrapper contextWrapper2;
    public boolean isHiltContext2;
    public boolean injected2 = false;

    @Override
    public final void onAttach(Context context) {
        // super.onAttach runs first so super.getContext() is available when the wrapper is built;
        // any inject() call it makes reaches this class's final override.
        super.onAttach(context);
        ensureContextWrapper2();
        inject();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentContextWrapper = this.contextWrapper2;
        // Passes on the first attach because the wrapper is still null; a later attach to a
        // different activity throws IllegalStateException.
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper2();
        inject();
    }

    @Override
    public final Context getContext() {
        // Returns null after detach unless the flag stored at wrapper creation is true, in which
        // case the cached wrapper keeps being returned.
        if (super.getContext() == null && !this.isHiltContext2) {
            return null;
        }
        ensureContextWrapper2();
        return this.contextWrapper2;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, (HiltEvveFenDeleteFinishFragmentBase) this));
    }

    @Override
    public final void inject() {
        // Repeated calls from both onAttach overloads or the superclass chain do nothing after the
        // first.
        if (this.injected2) {
            return;
        }
        this.injected2 = true;
        // Nothing to inject; the casts only check the component and fragment types.
        EvveFenDeleteFinishFragmentComponent component = (EvveFenDeleteFinishFragmentComponent) generatedComponent();
        EvveFenDeleteFinishFragment fragment = (EvveFenDeleteFinishFragment) this;
    }

    public final void ensureContextWrapper2() {
        if (this.contextWrapper2 == null) {
            this.contextWrapper2 = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), (HiltEvveFenDeleteFinishFragmentBase) this);
            // Read once alongside the wrapper, so the flag value is fixed for this instance.
            this.isHiltContext2 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
