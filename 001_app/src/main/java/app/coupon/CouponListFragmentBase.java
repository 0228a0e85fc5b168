/*
 * Gives CouponListFragment its Hilt setup on top of BaseFragment. On the first attach it wraps the
 * host context, gets the generated fragment component and casts it to
 * CouponListFragmentEntryPoint, and the injected flag stops a second run. Context, inflater and
 * view-model factory requests all pass through FragmentComponentManager, so anything inflated or
 * created here is tied to the fragment's component. The manager is made once under a lock and
 * reused.
 */
package app.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.webview.BaseFragment;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import jp.co.lantera.ui.view.coupon.CouponListFragment;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class CouponListFragmentBase extends BaseFragment
        implements GeneratedComponentManager<Object> {

    /**
     * Context wrapper built lazily by ensureContext and never replaced, so every getContext call
     * while attached returns the same object.
     */
    public ContextWrapper hiltContext;
    /**
     * Hilt flag result; true lets getContext return the wrapper even once the fragment is
     * detached.
     */
    public boolean hasContext;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Guards the one-time injection shared by both onAttach overloads.
     */
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            CouponListFragmentEntryPoint entryPoint =
                    (CouponListFragmentEntryPoint) generatedComponent();
            // Casting fails with ClassCastException unless this instance is a CouponListFragment
            // and the component implements the entry point.
            CouponListFragment fragment = (CouponListFragment) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.hiltContext;
        // Rejects reattachment to another activity with IllegalStateException; on the first call
        // the wrapper is still null and the check passes.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContext();
        if (!this.injected) {
            this.injected = true;
            CouponListFragmentEntryPoint entryPoint =
                    (CouponListFragmentEntryPoint) generatedComponent();
            CouponListFragment fragment = (CouponListFragment) this;
            entryPoint.getClass();
        }
    }

    @Override
    public final Object generatedComponent() {
        // Volatile read plus a locked recheck, so only one FragmentComponentManager is built under
        // concurrent calls.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public final void ensureContext() {
        // Runs only while no wrapper exists, so the flag is read once, on the first call.
        if (this.hiltContext == null) {
            Context context = super.getContext();
            this.hiltContext = FragmentComponentManager.createContextWrapper(context, this);
            this.hasContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Detached with the flag false gives null; every other case builds or reuses the wrapper.
        if (super.getContext() == null && !this.hasContext) {
            return null;
        }
        ensureContext();
        return hiltContext;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // Inflated views get the Hilt-wrapped context, not the plain one.
        return layoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory superFactory = super.getDefaultViewModelProviderFactory();
        // The parent class's factory becomes the delegate for Hilt's view-model factory.
        return DefaultViewModelFactories.getFragmentFactory(this, superFactory);
    }
}
