package app.di;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

import java.io.File;

import app.lambdas.TaggedSupplier;

import jp.co.lantera.MainApplication;

public abstract class BaseApplication extends Application implements C4.b_2 {
	public final A4.g_2 componentManager = new A4.g_2(new TaggedSupplier(2, this));
	public boolean injected = false;

	@Override
	public final void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// When the flag is already set, installation is skipped.
		if (!l0.a_2.b) {
			try {
				ApplicationInfo info;
				try {
					// If application info cannot be read, it is treated as absent and installation
					// is skipped.
					info = this.getApplicationInfo();
				} catch (RuntimeException e) {
					info = null;
				}

				if (info != null) {
					l0.a_2.b(this, new File(info.sourceDir), new File(info.dataDir));
				}
			} catch (Exception e) {
				// Only the failure's message text is carried into the new exception.
				throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
			}
		}
	}

	public final @NonNull Object b() {
		return this.componentManager.b();
	}

	@Override
	public void onCreate() {
		// This guard makes repeated onCreate calls run the injection block only once.
		if(!this.injected) {
			this.injected = true;
			ApplicationInjector injector = (ApplicationInjector)(this.b());
			MainApplication application = (MainApplication) this;
		}

		super.onCreate();
	}
}
