/*
 * Adds a Hilt layer for EvveFenFirstFinishFragment over EvveFenFinishFragment, with its own
 * context wrapper and injection flag. Each onAttach lets the superclass attach first, then builds
 * the wrapper and runs a single injection check through the inherited generatedComponent. All
 * overrides are final.
 */
package app.evvefen.hilt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import jp.co.lantera.ui.view.evvefen.EvveFenFinishFragment;
import jp.co.lantera.ui.view.evvefen.EvveFenFirstFinishFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

/**
 * Hilt layer that sits over EvveFenFinishFragment for EvveFenFirstFinishFragment. Fields end in 4 so
 * they do not mix with same-purpose fields higher in the hierarchy.
 */
public abstract class HiltEvveFenFirstFinishFragmentBase extends EvveFenFinishFragment {
    public FragmentContextWrapper contextWrapper4;
    public boolean isHiltContext4;
    /**
     * Guards inject so only the first of possibly several calls per instance does the cast checks.
     */
    public boolean injected4 = false;

    @Override
    public final void onAttach(Context context) {
        // The superclass attach runs before the wrapper is created, since ensureContextWrapper4
        // reads super.getContext().
        super.onAttach(context);
        ensureContextWrapper4();
        inject();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentContextWrapper = this.contextWrapper4;
        // The first attach always passes here. A second attach whose activity differs from the
        // stored wrapper's throws IllegalStateException with the given message.
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper4();
        inject();
    }

    @Override
    public final Context getContext() {
        // If isHiltContext4 is true, an existing wrapper is still returned after the base context
        // goes away.
        if (super.getContext() == null && !this.isHiltContext4) {
            return null;
        }
        ensureContextWrapper4();
        return this.contextWrapper4;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, (HiltEvveFenFirstFinishFragmentBase) this));
    }

    @Override
    public final void inject() {
        if (this.injected4) {
            return;
        }
        this.injected4 = true;
        // Nothing to inject; the casts only check the component and fragment types.
        EvveFenFirstFinishFragmentComponent component = (EvveFenFirstFinishFragmentComponent) generatedComponent();
        EvveFenFirstFinishFragment fragment = (EvveFenFirstFinishFragment) this;
    }

    public final void ensureContextWrapper4() {
        if (this.contextWrapper4 == null) {
            this.contextWrapper4 = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), (HiltEvveFenFirstFinishFragmentBase) this);
            this.isHiltContext4 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
