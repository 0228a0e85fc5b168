package app.di;

import app.callbacks2.MainActivityComponent;

import app.webview.WebViewActivityComponent;

import app.settings.SettingsActivityComponent;

import app.core.DataHolder;

/**
 * Activity-level component that keeps its singleton and activity-retained parents.
 */
public final class ActivityComponentImpl implements z4.a_2, A4.h_2, C4.a_2, MainActivityComponent, WebViewActivityComponent, SettingsActivityComponent {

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

	/**
	 * Builds a new DataHolder on every call; nothing is cached.
	 */
	public final DataHolder a() {
		// Nineteen class names: six passed one by one, the rest in the trailing array. That count
		// matches the nineteen providers in ViewModelCImpl.
		e3.f_2 viewMap = e3.f_2.j(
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

		return new DataHolder(viewMap, 20, new app.core.ComponentState(this.singleton, 1, this.activity));
	}
}
