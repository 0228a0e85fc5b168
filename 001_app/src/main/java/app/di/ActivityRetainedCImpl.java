/*
 * Activity-retained component that holds its singleton parent and one lazily created lifecycle
 * object. DoubleCheck wraps ComponentBuilderProvider, so the first getActivityRetainedLifecycle
 * call creates a RetainedLifecycleImpl, and every later call on the same component returns that
 * same object. Each new component gets its own lifecycle object.
 */
package app.di;

import javax.inject.Provider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;

public final class ActivityRetainedCImpl implements ActivityRetainedComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {

	public final SingletonCImpl singletonParent;
	public final ActivityRetainedCImpl self = this;
	public final Provider provider;

	public ActivityRetainedCImpl(SingletonCImpl singletonParent) {
		this.singletonParent = singletonParent;
		this.provider = DoubleCheck.provider(new ComponentBuilderProvider());
	}

	@Override
	public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
		return (ActivityRetainedLifecycle) this.provider.get();
	}
}
