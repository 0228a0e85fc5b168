/*
 * View-model dependency component that ties nineteen per-view-model providers to a class-name map
 * for Hilt's view-model factory. The constructor builds one ViewModelFactoryProvider for each
 * index from 0 to 18, each given the singleton parent and this component, and keeps the
 * SavedStateHandle it was created with. getHiltViewModelMap pairs each provider with a fully
 * qualified class name. Those names must stay in step with the name set in ActivityComponentImpl,
 * which is handed to the same factory machinery.
 */
package app.di;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.inject.Provider;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public final class ViewModelCImpl implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
	/**
	 * The singleton component; each provider also receives it directly at construction.
	 */
	public final SingletonCImpl parent;
	/**
	 * Held for the life of this component, which Hilt creates per view model together with that
	 * view model's SavedStateHandle.
	 */
	public final SavedStateHandle owner;
	/**
	 * Provider n is built with index n and must sit beside the n-th name in getHiltViewModelMap;
	 * reordering one list without the other gives a view model's name the wrong provider.
	 */
	public final ViewModelFactoryProvider viewModelProvider0;
	public final ViewModelFactoryProvider viewModelProvider1;
	public final ViewModelFactoryProvider viewModelProvider2;
	public final ViewModelFactoryProvider viewModelProvider3;
	public final ViewModelFactoryProvider viewModelProvider4;
	public final ViewModelFactoryProvider viewModelProvider5;
	public final ViewModelFactoryProvider viewModelProvider6;
	public final ViewModelFactoryProvider viewModelProvider7;
	public final ViewModelFactoryProvider viewModelProvider8;
	public final ViewModelFactoryProvider viewModelProvider9;
	public final ViewModelFactoryProvider viewModelProvider10;
	public final ViewModelFactoryProvider viewModelProvider11;
	public final ViewModelFactoryProvider viewModelProvider12;
	public final ViewModelFactoryProvider viewModelProvider13;
	public final ViewModelFactoryProvider viewModelProvider14;
	public final ViewModelFactoryProvider viewModelProvider15;
	public final ViewModelFactoryProvider viewModelProvider16;
	public final ViewModelFactoryProvider viewModelProvider17;
	public final ViewModelFactoryProvider viewModelProvider18;

	public ViewModelCImpl(SingletonCImpl parent, ActivityRetainedCImpl activity, SavedStateHandle owner) {
		this.parent = parent;
		this.owner = owner;
		// parent and owner are assigned first, so both are already set when the providers are
		// created with this.
		this.viewModelProvider0 = new ViewModelFactoryProvider(parent, this, 0);
		this.viewModelProvider1 = new ViewModelFactoryProvider(parent, this, 1);
		this.viewModelProvider2 = new ViewModelFactoryProvider(parent, this, 2);
		this.viewModelProvider3 = new ViewModelFactoryProvider(parent, this, 3);
		this.viewModelProvider4 = new ViewModelFactoryProvider(parent, this, 4);
		this.viewModelProvider5 = new ViewModelFactoryProvider(parent, this, 5);
		this.viewModelProvider6 = new ViewModelFactoryProvider(parent, this, 6);
		this.viewModelProvider7 = new ViewModelFactoryProvider(parent, this, 7);
		this.viewModelProvider8 = new ViewModelFactoryProvider(parent, this, 8);
		this.viewModelProvider9 = new ViewModelFactoryProvider(parent, this, 9);
		this.viewModelProvider10 = new ViewModelFactoryProvider(parent, this, 10);
		this.viewModelProvider11 = new ViewModelFactoryProvider(parent, this, 11);
		this.viewModelProvider12 = new ViewModelFactoryProvider(parent, this, 12);
		this.viewModelProvider13 = new ViewModelFactoryProvider(parent, this, 13);
		this.viewModelProvider14 = new ViewModelFactoryProvider(parent, this, 14);
		this.viewModelProvider15 = new ViewModelFactoryProvider(parent, this, 15);
		this.viewModelProvider16 = new ViewModelFactoryProvider(parent, this, 16);
		this.viewModelProvider17 = new ViewModelFactoryProvider(parent, this, 17);
		this.viewModelProvider18 = new ViewModelFactoryProvider(parent, this, 18);
	}

	/**
	 * Hilt's view-model factory looks each view model up here by its class name; the names are those of
	 * ActivityComponentImpl's key set, each with the provider of its index.
	 */
	@Override
	public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
		// A new map is built on each call; builderWithExpectedSize(19) only presizes it, and
		// build() throws IllegalArgumentException if a name repeats. For example, the key ending
		// in HomeViewModel maps to viewModelProvider12, which was built with index 12.
		return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(19)
				.put("jp.co.lantera.ui.viewmodel.AgreementViewModel", (Provider) this.viewModelProvider0)
				.put("jp.co.lantera.ui.viewmodel.BaseViewModel", (Provider) this.viewModelProvider1)
				.put("jp.co.lantera.ui.viewmodel.CarLeaseViewModel", (Provider) this.viewModelProvider2)
				.put("jp.co.lantera.ui.viewmodel.CarWashViewModel", (Provider) this.viewModelProvider3)
				.put("jp.co.lantera.ui.viewmodel.CommitPageViewModel", (Provider) this.viewModelProvider4)
				.put("jp.co.lantera.ui.viewmodel.CouponDetailViewModel", (Provider) this.viewModelProvider5)
				.put("jp.co.lantera.ui.viewmodel.CouponListViewModel", (Provider) this.viewModelProvider6)
				.put("jp.co.lantera.ui.viewmodel.CouponUseViewModel", (Provider) this.viewModelProvider7)
				.put("jp.co.lantera.ui.viewmodel.ElectricViewModel", (Provider) this.viewModelProvider8)
				.put("jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel", (Provider) this.viewModelProvider9)
				.put("jp.co.lantera.ui.viewmodel.EvveFenViewModel", (Provider) this.viewModelProvider10)
				.put("jp.co.lantera.ui.viewmodel.RennoRiaViewModel", (Provider) this.viewModelProvider11)
				.put("jp.co.lantera.ui.viewmodel.HomeViewModel", (Provider) this.viewModelProvider12)
				.put("jp.co.lantera.ui.viewmodel.MainViewModel", (Provider) this.viewModelProvider13)
				.put("jp.co.lantera.ui.viewmodel.MyPageViewModel", (Provider) this.viewModelProvider14)
				.put("jp.co.lantera.ui.viewmodel.MySSDialogViewModel", (Provider) this.viewModelProvider15)
				.put("jp.co.lantera.ui.viewmodel.MySSViewModel", (Provider) this.viewModelProvider16)
				.put("jp.co.lantera.ui.viewmodel.NotificationListViewModel", (Provider) this.viewModelProvider17)
				.put("jp.co.lantera.ui.viewmodel.TheCardViewModel", (Provider) this.viewModelProvider18)
				.build();
	}
}
