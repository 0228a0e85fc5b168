/*
 * Provider whose get creates a new RetainedLifecycleImpl on every call; callers keep one instance
 * by wrapping it in DoubleCheck.
 */
package app.di;

import javax.inject.Provider;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;

public final class ComponentBuilderProvider implements Provider {
	@Override
	public final Object get() {
		return (RetainedLifecycleImpl) new RetainedLifecycleImpl();
	}
}
