/*
 * Layers Hilt attachment handling for EvveFenNoBottomBarFragment over EvveFenFragment. It keeps
 * its own cached context wrapper and injection flag and builds the wrapper after each superclass
 * attach. It checks the component type once and wraps the contexts that getContext and
 * onGetLayoutInflater hand out; every override is final.
 */
package app.evvefen.hilt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import jp.co.lantera.ui.view.evvefen.EvveFenFragment;
import jp.co.lantera.ui.view.evvefen.EvveFenNoBottomBarFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import dagger.hilt.internal.Preconditions;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

/**
 * Hilt layer that sits over EvveFenFragment for EvveFenNoBottomBarFragment. Fields end in 5 to stay
 * apart from same-purpose fields higher in the hierarchy.
 */
public abstract class HiltEvveFenNoBottomBarFragmentBase extends EvveFenFragment {
    public FragmentContextWrapper contextWrapper5;
    /**
     * Copied from the Hilt flag when the wrapper is created; decides whether getContext still
     * returns the wrapper once the base context is null.
     */
    public boolean isHiltContext5;
    public boolean injected5 = false;

    @Override
    public final void onAttach(Context context) {
        // Any inject() call inside the superclass attach dispatches to the final override below,
        // and the later call here is then a no-op.
        super.onAttach(context);
        ensureContextWrapper5();
        inject();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentContextWrapper = this.contextWrapper5;
        // Compares the activity behind an existing wrapper with the new one: a mismatch throws,
        // and a null wrapper skips the check.
        Preconditions.checkState(componentContextWrapper == null || FragmentComponentManager.findActivity(componentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper5();
        inject();
    }

    @Override
    public final Context getContext() {
        if (super.getContext() == null && !this.isHiltContext5) {
            return null;
        }
        ensureContextWrapper5();
        return this.contextWrapper5;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Uses the inflater's context, so views inflated by this fragment get a Hilt-aware context
        // regardless of contextWrapper5.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, (HiltEvveFenNoBottomBarFragmentBase) this));
    }

    @Override
    public final void inject() {
        if (this.injected5) {
            return;
        }
        this.injected5 = true;
        // Nothing to inject; the casts only check the component and fragment types.
        EvveFenNoBottomBarFragmentComponent component = (EvveFenNoBottomBarFragmentComponent) generatedComponent();
        EvveFenNoBottomBarFragment fragment = (EvveFenNoBottomBarFragment) this;
    }

    public final void ensureContextWrapper5() {
        if (this.contextWrapper5 == null) {
            this.contextWrapper5 = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), (HiltEvveFenNoBottomBarFragmentBase) this);
            this.isHiltContext5 = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
