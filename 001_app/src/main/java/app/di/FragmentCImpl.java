/*
 * Fragment-level dependency component that each fragment scope receives from
 * ActivityComponentImpl's builder. It keeps only its activity component and implements one
 * entry-point interface per fragment screen, so the same object can be cast to whichever interface
 * a fragment asks for. Its body supplies only the view-model factory lookup, which it passes up to
 * the activity component. That lookup builds a new factory object on each call, so fragments get
 * one made by the same method, with the same name set and parents, but not the same object.
 */
package app.di;

import app.callbacks2.MainDialogFragmentComponent;
import app.callbacks2.MainFragmentComponent;
import app.callbacks2.MainTabFragmentComponent;

import app.coupon.CouponDetailFragmentEntryPoint;
import app.coupon.CouponListFragmentEntryPoint;
import app.coupon.CouponUseFragmentEntryPoint;
import app.coupon.DialogHostEntryPoint;

import app.fuel.RennoRiaFragmentComponent;

import app.evvefen.hilt.EvveFenDeleteFinishFragmentComponent;
import app.evvefen.hilt.EvveFenDialogFragmentComponent;
import app.evvefen.hilt.EvveFenExFragmentComponent;
import app.evvefen.hilt.EvveFenFinishFragmentComponent;
import app.evvefen.hilt.EvveFenFirstFinishFragmentComponent;
import app.evvefen.hilt.EvveFenFragmentComponent;
import app.evvefen.hilt.EvveFenNoBottomBarFragmentComponent;
import app.evvefen.hilt.GenericFragmentComponent;

import app.startup.AgreementFragmentComponent;
import app.startup.StartupFragmentComponent;

import app.mypage.MyPageFragmentComponent;

import app.home2.HomeCardFragmentComponent;
import app.home2.HomeFragmentComponent;
import app.home2.HomeNewsFragmentComponent;

import app.home.base.BaseWebViewFragmentComponent;
import app.home.base.CarLeaseFragmentComponent;
import app.home.base.CarMaintenanceFragmentInjector;
import app.home.base.CarWashFragmentInjector;
import app.home.base.CommitPageFragmentInjector;
import app.home.base.CosmoTheCardFragmentInjector;
import app.home.base.ElectricFragmentInjector;
import app.home.base.ElectricSettingsFragmentInjector;
import app.home.base.MySSFragmentComponent;
import app.home.base.NewsFragmentComponent;
import app.home.base.PaymentFragmentComponent;

import app.settings.SettingsDialogComponent;
import app.settings.SettingsFragmentComponent;
import app.settings.SettingsListFragmentComponent;

import notifications.NotificationFragmentComponent;
import notifications.NotificationTabFragmentComponent;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Every interface listed must be satisfied by the members below or by inherited ones; adding an
 * interface that declares a new abstract method means implementing that method here.
 */
public final class FragmentCImpl implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent, MainFragmentComponent, MainDialogFragmentComponent, MainTabFragmentComponent, CouponDetailFragmentEntryPoint, CouponListFragmentEntryPoint, DialogHostEntryPoint, CouponUseFragmentEntryPoint, RennoRiaFragmentComponent, EvveFenDialogFragmentComponent, GenericFragmentComponent, EvveFenExFragmentComponent, EvveFenFinishFragmentComponent, EvveFenDeleteFinishFragmentComponent, EvveFenFirstFinishFragmentComponent, EvveFenFragmentComponent, EvveFenNoBottomBarFragmentComponent, StartupFragmentComponent, AgreementFragmentComponent, CommitPageFragmentInjector, MyPageFragmentComponent, HomeFragmentComponent, HomeCardFragmentComponent, HomeNewsFragmentComponent, BaseWebViewFragmentComponent, CarLeaseFragmentComponent, CarWashFragmentInjector, CarMaintenanceFragmentInjector, ElectricFragmentInjector, ElectricSettingsFragmentInjector, MySSFragmentComponent, CosmoTheCardFragmentInjector, PaymentFragmentComponent, NewsFragmentComponent, NotificationTabFragmentComponent, NotificationFragmentComponent, SettingsDialogComponent, SettingsFragmentComponent, SettingsListFragmentComponent {

	/**
	 * Set once in the constructor; it is the only link from a fragment back to the singleton and
	 * activity-retained components.
	 */
	public final ActivityComponentImpl activityComponent;

	/**
	 * The activity component must not be null, since the factory lookup dereferences it on every
	 * call.
	 */
	public FragmentCImpl(ActivityComponentImpl activityComponent) {
		this.activityComponent = activityComponent;
	}

	/**
	 * Each call yields a new factory, because ActivityComponentImpl caches nothing; a caller that
	 * needs one instance must keep the result.
	 */
	@Override
	public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
		// A fragment's view models come from the same factory as its activity's.
		return this.activityComponent.getHiltInternalFactoryFactory();
	}
}
