package app.di;

import app.callbacks2.MainDialogFragmentComponent;
import app.callbacks2.MainFragmentComponent;
import app.callbacks2.MainTabFragmentComponent;

import app.coupon.CompletedCouponDialogComponent;
import app.coupon.CouponDetailFragmentComponent;
import app.coupon.CouponListFragmentComponent;
import app.coupon.CouponUseDialogComponent;

import app.fuel.RennoRiaFragmentComponent;

import app.evvefen.hilt.EvveFenDialogFragmentComponent;
import app.evvefen.hilt.EvveFenExFragmentComponent;
import app.evvefen.hilt.EvveFenFinishFragmentComponent;
import app.evvefen.hilt.EvveFenFirstFinishFragmentComponent;
import app.evvefen.hilt.EvveFenFragmentComponent;
import app.evvefen.hilt.EvveFenNoBottomBarFragmentComponent;
import app.evvefen.hilt.GenericFragmentComponent;

import app.startup.AgreementFragmentComponent;
import app.startup.CommitPageFragmentComponent;
import app.startup.StartupFragmentComponent;

import app.mypage.MyPageFragmentComponent;

import app.home2.HomeCardFragmentComponent;
import app.home2.HomeFragmentComponent;
import app.home2.HomeNewsFragmentComponent;

import app.home.base.BaseWebViewFragmentComponent;
import app.home.base.CardFragmentComponent;
import app.home.base.CarLeaseFragmentComponent;
import app.home.base.CarWashFragmentComponent;
import app.home.base.ElectricFragmentComponent;
import app.home.base.MySSFragmentComponent;
import app.home.base.NewsFragmentComponent;
import app.home.base.PaymentFragmentComponent;

import app.settings.SettingsDialogComponent;
import app.settings.SettingsFragmentComponent;
import app.settings.SettingsListFragmentComponent;

import notifications.NotificationFragmentComponent;
import notifications.NotificationTabFragmentComponent;

/**
 * One class implements every fragment component interface, so the same instance can be cast to any
 * of them. It defines no methods, so each listed interface must work without any.
 */
public final class FragmentCImpl implements z4.b_2, C4.a_2, MainFragmentComponent, MainDialogFragmentComponent, MainTabFragmentComponent, CouponDetailFragmentComponent, CouponListFragmentComponent, CouponUseDialogComponent, CompletedCouponDialogComponent, RennoRiaFragmentComponent, EvveFenDialogFragmentComponent, GenericFragmentComponent, EvveFenExFragmentComponent, EvveFenFinishFragmentComponent, EvveFenFirstFinishFragmentComponent, EvveFenFragmentComponent, EvveFenNoBottomBarFragmentComponent, StartupFragmentComponent, AgreementFragmentComponent, CommitPageFragmentComponent, MyPageFragmentComponent, HomeFragmentComponent, HomeCardFragmentComponent, HomeNewsFragmentComponent, BaseWebViewFragmentComponent, CarLeaseFragmentComponent, CarWashFragmentComponent, ElectricFragmentComponent, MySSFragmentComponent, CardFragmentComponent, PaymentFragmentComponent, NewsFragmentComponent, NotificationTabFragmentComponent, NotificationFragmentComponent, SettingsDialogComponent, SettingsFragmentComponent, SettingsListFragmentComponent {

	/**
	 * The only state. Fragment components reach shared objects through this parent.
	 */
	public final ActivityComponentImpl activityComponent;

	public FragmentCImpl(ActivityComponentImpl activityComponent) {
		this.activityComponent = activityComponent;
	}
}
