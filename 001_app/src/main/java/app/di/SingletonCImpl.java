/*
 * Root dependency component built from an ApplicationContextModule. Its constructor wraps three
 * SingletonProvider instances, told apart by index 0, 1 and 2, in DoubleCheck, so each yields one
 * object per component, created on its first get. Child activity-retained components come from
 * retainedComponentBuilder, and each holds this instance as its parent.
 */
package app.di;

import javax.inject.Provider;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;

public final class SingletonCImpl implements SingletonComponent, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent, ApplicationInjector {

	public final ApplicationContextModule appModule;
	public final Provider cacheProvider;
	public final Provider networkProvider;
	public final Provider databaseProvider;
	public final SingletonCImpl self = this;

	public SingletonCImpl(ApplicationContextModule appModule) {
		this.appModule = appModule;
		// Wrapping only builds the providers; DoubleCheck calls SingletonProvider.get lazily, so
		// none of them runs during construction.
		this.cacheProvider = DoubleCheck.provider(new SingletonProvider(this, 0));
		this.networkProvider = DoubleCheck.provider(new SingletonProvider(this, 1));
		this.databaseProvider = DoubleCheck.provider(new SingletonProvider(this, 2));
	}

	@Override
	public ActivityRetainedComponentBuilder retainedComponentBuilder() {
		// Each activity-retained scope gets a new child component of this one.
		return () -> new ActivityRetainedCImpl(this);
	}
}
