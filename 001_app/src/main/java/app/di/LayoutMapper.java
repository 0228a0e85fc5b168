/*
 * Static lookup table from layout keys to R.layout resource ids, filled once when the class is
 * first initialized. Each key wraps the layout's resource name as "layout/<name>_0", and its value
 * is the id of that same layout; get on a key that is not in the table returns null. The class is
 * abstract and has no instances, so the table is reached only through the static field.
 */
package app.di;

import java.util.HashMap;

import jp.co.lantera.R;

public abstract class LayoutMapper {
	/**
	 * The field exposes a plain HashMap, so entries can still be added or replaced at run time;
	 * iteration order does not follow insertion order.
	 */
	public static final HashMap<String, Integer> layoutIds;

	static {
		// Thirty entries follow; a requested capacity of 30 rounds up to a 32-slot table with a
		// resize threshold of 24 at the default load factor, so the twenty-fifth put grows the
		// table to 64 slots.
		HashMap<String, Integer> map = new HashMap(30);
		// The field is assigned before any put, so puts through map and through layoutIds reach
		// the same object.
		layoutIds = map;
		map.put("layout/activity_main_0", R.layout.activity_main);
		layoutIds.put("layout/dialog_completed_coupon_0", R.layout.dialog_completed_coupon);
		layoutIds.put("layout/dialog_find_ss_0", R.layout.dialog_find_ss);
		layoutIds.put("layout/dialog_settings_0", R.layout.dialog_settings);
		layoutIds.put("layout/dialog_use_coupon_0", R.layout.dialog_use_coupon);
		layoutIds.put("layout/fragment_base_webview_0", R.layout.fragment_base_webview);
		layoutIds.put("layout/fragment_detail_coupon_0", R.layout.fragment_detail_coupon);
		layoutIds.put("layout/fragment_fuel_coupon_0", R.layout.fragment_fuel_coupon);
		layoutIds.put("layout/fragment_home_0", R.layout.fragment_home);
		layoutIds.put("layout/fragment_list_coupon_0", R.layout.fragment_list_coupon);
		layoutIds.put("layout/fragment_notification_list_0", R.layout.fragment_notification_list);
		layoutIds.put("layout/fragment_notification_tab_0", R.layout.fragment_notification_tab);
		layoutIds.put("layout/fragment_ss_find_0", R.layout.fragment_ss_find);
		layoutIds.put("layout/fragment_ss_finish_find_0", R.layout.fragment_ss_finish_find);
		layoutIds.put("layout/item_fuel_coupon_sspay_credit_0",
				R.layout.item_fuel_coupon_sspay_credit);
		layoutIds.put("layout/item_fuel_coupon_sspay_dpay_0", R.layout.item_fuel_coupon_sspay_dpay);
		layoutIds.put("layout/item_fuel_coupon_sspay_not_set_0",
				R.layout.item_fuel_coupon_sspay_not_set);
		layoutIds.put("layout/item_fuel_coupon_sspay_tha_card_0",
				R.layout.item_fuel_coupon_sspay_tha_card);
		layoutIds.put("layout/notification_item_0", R.layout.notification_item);
		layoutIds.put("layout/notification_read_status_0", R.layout.notification_read_status);
		layoutIds.put("layout/view_cosmo_card_price_renewal_0",
				R.layout.view_cosmo_card_price_renewal);
		layoutIds.put("layout/view_cosmo_news_renewal_0", R.layout.view_cosmo_news_renewal);
		layoutIds.put("layout/view_cosmo_payment_renewal_0", R.layout.view_cosmo_payment_renewal);
		layoutIds.put("layout/view_finish_default_0", R.layout.view_finish_default);
		layoutIds.put("layout/view_finish_first_0", R.layout.view_finish_first);
		layoutIds.put("layout/view_fuel_coupon_0", R.layout.view_fuel_coupon);
		layoutIds.put("layout/view_home_notification_card_0",
				R.layout.view_home_notification_card);
		layoutIds.put("layout/view_notification_custom_tab_0",
				R.layout.view_notification_custom_tab);
		layoutIds.put("layout/view_qr_code_coupon_0", R.layout.view_qr_code_coupon);
		layoutIds.put("layout/view_store_selection_renewal_banner_0",
				R.layout.view_store_selection_renewal_banner);
	}
}
