/*
 * Adds a per-class Hilt layer for EvveFenExFragment over EvveFenFragment, keeping its own cached
 * context wrapper and one-time injection flag. Both onAttach overloads build the wrapper after the
 * superclass attach and then call inject. getContext and onGetLayoutInflater return Hilt-wrapped
 * contexts, and every override is final.
 */
package app.evvefen.hilt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import jp.co.lantera.ui.view.evvefen.EvveFenExFragment;
import jp.co.lantera.ui.view.evvefen.EvveFenFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt layer that sits over EvveFenFragment for EvveFenExFragment. Fields end in 3 to keep them
 * apart from same-purpose fields higher in the hierarchy.
 */
public abstract class HiltEvveFenExFragmentBase extends EvveFenFragment {
    /**
     * Null until the first attach or getContext call; after that the same wrapper is returned.
     */
    public FragmentContextWrapper contextWrapper3;
    public boolean isHiltContext3;
    public boolean injected3 = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper3();
        inject();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentContextWrapper = this.contextWrapper3;
        // Once a wrapper exists, its activity must equal the one now attaching, so the same
        // instance cannot be reattached to another activity.
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper3();
        inject();
    }

    @Override
    public final Context getContext() {
        // When the superclass has no context and the flag is false, this returns null rather than
        // building a wrapper around null.
        if (super.getContext() == null && !this.isHiltContext3) {
            return null;
        }
        ensureContextWrapper3();
        return this.contextWrapper3;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // A new wrapper is made on each call, built from the inflater's context rather than from
        // contextWrapper3.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, (HiltEvveFenExFragmentBase) this));
    }

    @Override
    public final void inject() {
        if (this.injected3) {
            return;
        }
        // Set before the casts, so a failing cast still leaves the instance marked as injected.
        this.injected3 = true;
        // Nothing to inject; the casts only check the component and fragment types.
        EvveFenExFragmentComponent component = (EvveFenExFragmentComponent) generatedComponent();
        EvveFenExFragment fragment = (EvveFenExFragment) this;
    }

    public final void ensureContextWrapper3() {
        if (this.contextWrapper3 == null) {
            this.contextWrapper3 = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), (HiltEvveFenExFragmentBase) this);
            this.isHiltContext3 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
