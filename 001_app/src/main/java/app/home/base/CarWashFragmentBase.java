package app.home.base;

import app.webview.BaseWebFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import jp.co.lantera.ui.view.home.service.CarWashFragment;

/**
 * Every member here is final, so subclasses keep exactly this attach, context and inflater
 * behaviour.
 */
public abstract class CarWashFragmentBase extends BaseWebFragment implements C4.b_2 {

    public A4.i componentContext;
    public boolean hasParentContext;
    public volatile A4.g_2 componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        // The flag flips before the cast, so the two onAttach overloads together run this block
        // only once per instance.
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CarWashFragmentInjector injector = (CarWashFragmentInjector) b();
            CarWashFragment fragment = (CarWashFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check passes on first attach (null wrapper) or when the existing wrapper resolves to
        // the same activity.
        A4.i wrapper = this.componentContext;
        h2.a_2.h(
                wrapper == null || A4.g_2.c(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );
        ensureComponentContext();
        if (!injected) {
            injected = true;
            // Members injection: only the component and target types are checked
            CarWashFragmentInjector injector = (CarWashFragmentInjector) b();
            CarWashFragment fragment = (CarWashFragment) this;
            injector.getClass();
        }
    }

    @Override
    public final Object b() {
        // The volatile field and the second null check inside the lock ensure a single manager
        // instance.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new A4.g_2(this);
                }
            }
        }
        return componentManager.b();
    }

    @Override
    public final Context getContext() {
        // The result is null only while unattached with no parent context. Otherwise it is the
        // lazily built wrapper, never super's context.
        if (super.getContext() == null && !hasParentContext) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return j2.g_2.j(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater base = super.onGetLayoutInflater(savedInstanceState);
        return base.cloneInContext(new A4.i(base, this));
    }

    public final void ensureComponentContext() {
        if (componentContext == null) {
            // This must read super.getContext(); the overridden getContext() calls this method and
            // would loop.
            componentContext = new A4.i(super.getContext(), this);
            hasParentContext = j2.g_2.s(super.getContext());
        }
    }
}
