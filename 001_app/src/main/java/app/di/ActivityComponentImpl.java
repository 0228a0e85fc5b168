/*
 * Activity-level dependency component that links a singleton component and an activity-retained
 * component, both handed in by its creator and kept for its lifetime. It builds one FragmentCImpl
 * per fragment request, each pointing back to this instance. It answers view-model factory
 * requests with a set of nineteen class names plus a ComponentState built from the two parent
 * components. That name list matches, in order, the keys of ViewModelCImpl's map, so a view model
 * added to one list must also be added to the other.
 */
package app.di;

import app.callbacks2.MainActivityComponent;

import app.webview.WebViewActivityComponent;

import app.settings.SettingsActivityComponent;

import androidx.fragment.app.Fragment;

import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public final class ActivityComponentImpl implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent, MainActivityComponent, WebViewActivityComponent, SettingsActivityComponent {

	/**
	 * Both parents are set once in the constructor and passed on to every view-model factory this
	 * component builds.
	 */
	public final SingletonCImpl singleton;
	public final ActivityRetainedCImpl activity;
	public final ActivityComponentImpl self = this;

	public ActivityComponentImpl(
			SingletonCImpl singleton,
			ActivityRetainedCImpl activity
	) {
		this.singleton = singleton;
		this.activity = activity;
	}

	@Override
	public FragmentComponentBuilder fragmentComponentBuilder() {
		// Each fragment gets a new child component; the component keeps its activity component only.
		return new FragmentComponentBuilder() {
			@Override
			public FragmentComponentBuilder fragment(Fragment fragment) {
				return this;
			}

			@Override
			public FragmentComponent build() {
				return new FragmentCImpl(ActivityComponentImpl.this);
			}
		};
	}

	/**
	 * Builds a new view-model factory factory on every call; nothing is cached.
	 */
	@Override
	public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
		// ImmutableSet.of takes six names and then an array for the rest, nineteen in all; a
		// repeated name would be dropped silently, so the set would hold fewer names than
		// ViewModelCImpl's map.
		ImmutableSet<String> viewMap = ImmutableSet.of(
				"jp.co.lantera.ui.viewmodel.AgreementViewModel",
				"jp.co.lantera.ui.viewmodel.BaseViewModel",
				"jp.co.lantera.ui.viewmodel.CarLeaseViewModel",
				"jp.co.lantera.ui.viewmodel.CarWashViewModel",
				"jp.co.lantera.ui.viewmodel.CommitPageViewModel",
				"jp.co.lantera.ui.viewmodel.CouponDetailViewModel",
				new String[]{
				"jp.co.lantera.ui.viewmodel.CouponListViewModel",
				"jp.co.lantera.ui.viewmodel.CouponUseViewModel",
				"jp.co.lantera.ui.viewmodel.ElectricViewModel",
				"jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel",
				"jp.co.lantera.ui.viewmodel.EvveFenViewModel",
				"jp.co.lantera.ui.viewmodel.RennoRiaViewModel",
				"jp.co.lantera.ui.viewmodel.HomeViewModel",
				"jp.co.lantera.ui.viewmodel.MainViewModel",
				"jp.co.lantera.ui.viewmodel.MyPageViewModel",
				"jp.co.lantera.ui.viewmodel.MySSDialogViewModel",
				"jp.co.lantera.ui.viewmodel.MySSViewModel",
				"jp.co.lantera.ui.viewmodel.NotificationListViewModel",
				"jp.co.lantera.ui.viewmodel.TheCardViewModel"});

		return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewMap, new app.core.ComponentState(this.singleton, 1, this.activity));
	}
}
