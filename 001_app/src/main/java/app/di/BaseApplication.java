/*
 * Application base class that installs MultiDex when the base context is attached and hands out
 * one Hilt application component through ApplicationComponentManager. onCreate fetches that
 * component once, guarded by the injected flag, before the platform's own onCreate runs.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import app.lambdas.TaggedSupplier;

import jp.co.lantera.MainApplication;

public abstract class BaseApplication extends Application implements GeneratedComponentManager<Object> {
	public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new TaggedSupplier(2, this));
	public boolean injected = false;

	@Override
	public final void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install skips the installation on a VM that loads several dex files itself.
		try {
			ApplicationInfo info;
			try {
				// A RuntimeException here only skips the install; any exception from
				// MultiDex.install itself is rethrown as a RuntimeException carrying its message.
				info = this.getApplicationInfo();
			} catch (RuntimeException e) {
				info = null;
			}

			if (info != null) {
				MultiDex.install(this);
			}
		} catch (Exception e) {
			throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
		}
	}

	public final @NonNull Object generatedComponent() {
		return this.componentManager.generatedComponent();
	}

	@Override
	public void onCreate() {
		if(!this.injected) {
			this.injected = true;
			ApplicationInjector injector = (ApplicationInjector)(this.generatedComponent());
			// Any concrete subclass must be a MainApplication, or this cast throws
			// ClassCastException.
			MainApplication application = (MainApplication) this;
		}

		super.onCreate();
	}
}
