/*
 * Turns the layout resource ids used by the data-binding runtime into concrete binding objects for
 * this app's 30 bound layouts. A call to getDataBinder first translates the resource id through
 * INTERNAL_LAYOUT_ID_LOOKUP into a small internal number. It then checks that the root view's tag
 * names the same layout and constructs the binding class chosen for that number. getLayoutId goes
 * the other way, from a tag string to a layout id, and convertBrIdToString gives the names of
 * binding variable ids from BR_NAMES. Both static tables are filled in static blocks when the
 * class is first loaded, so every lookup sees complete tables.
 */
package jp.co.lantera;

import app.di.LayoutMapper;

import app.ui.binding.ConstraintItemBindingImpl;
import app.ui.binding.ContentLayoutBinding;
import app.ui.binding.CouponDetailBinding2;
import app.ui.binding.CouponDetailBindingImpl;
import app.ui.binding.CouponUseBindingImpl;
import app.ui.binding.EvveFenFinishBindingImpl;
import app.ui.binding.EvveFenFinishDetailBindingImpl;
import app.ui.binding.FavoriteStoreBinding;
import app.ui.binding.FragmentSsFinishFindBinding;
import app.ui.binding.HomeBinding3;
import app.ui.binding.HomeBindingImpl;
import app.ui.binding.HomeStatusBinding;
import app.ui.binding.ItemVisibilityHolder;
import app.ui.binding.ListItemBindingImpl;
import app.ui.binding.MainBindingImpl;
import app.ui.binding.NotificationHeaderBinding;
import app.ui.binding.NotificationItemBinding;
import app.ui.binding.RennoRiaBinding;
import app.ui.binding.RennoRiaItemBindingImpl;
import app.ui.binding.RennoRiaSspayCreditBinding;
import app.ui.binding.RennoRiaSspayDpayBinding;
import app.ui.binding.RennoRiaSspayNotSetBinding;
import app.ui.binding.RennoRiaSspayThaCardBinding;
import app.ui.binding.StoreSelectionBannerBinding;
import app.ui.binding.TabsBindingImpl;
import app.ui.binding.ViewCosmoCardPriceRenewalBinding;
import app.ui.binding.ViewCosmoNewsRenewalBinding;
import app.ui.binding.ViewCosmoPaymentRenewalBinding;
import app.ui.binding.WebViewBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Every override is final, so behaviour can be changed only by editing this class, not by
 * subclassing it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Internal layout numbers run from 1 to 30 without gaps and must stay above 0, because 0 is
     * what the lookup table returns for an unknown layout id. A new layout needs a constant here,
     * an entry in the static block and a case in getDataBinder().
     */
    private static final int LAYOUT_ACTIVITYMAIN = 1;
    private static final int LAYOUT_DIALOGCOMPLETEDCOUPON = 2;
    private static final int LAYOUT_DIALOGFINDSS = 3;
    private static final int LAYOUT_DIALOGSETTINGS = 4;
    private static final int LAYOUT_DIALOGUSECOUPON = 5;
    private static final int LAYOUT_FRAGMENTBASEWEBVIEW = 6;
    private static final int LAYOUT_FRAGMENTDETAILCOUPON = 7;
    private static final int LAYOUT_FRAGMENTFUELCOUPON = 8;
    private static final int LAYOUT_FRAGMENTHOME = 9;
    private static final int LAYOUT_FRAGMENTLISTCOUPON = 10;
    private static final int LAYOUT_FRAGMENTNOTIFICATIONLIST = 11;
    private static final int LAYOUT_FRAGMENTNOTIFICATIONTAB = 12;
    private static final int LAYOUT_FRAGMENTSSFIND = 13;
    private static final int LAYOUT_FRAGMENTSSFINISHFIND = 14;
    private static final int LAYOUT_ITEMFUELCOUPONSSPAYCREDIT = 15;
    private static final int LAYOUT_ITEMFUELCOUPONSSPAYDPAY = 16;
    private static final int LAYOUT_ITEMFUELCOUPONSSPAYNOTSET = 17;
    private static final int LAYOUT_ITEMFUELCOUPONSSPAYTHACARD = 18;
    private static final int LAYOUT_NOTIFICATIONITEM = 19;
    private static final int LAYOUT_NOTIFICATIONREADSTATUS = 20;
    private static final int LAYOUT_VIEWCOSMOCARDPRICERENEWAL = 21;
    private static final int LAYOUT_VIEWCOSMONEWSRENEWAL = 22;
    private static final int LAYOUT_VIEWCOSMOPAYMENTRENEWAL = 23;
    private static final int LAYOUT_VIEWFINISHDEFAULT = 24;
    private static final int LAYOUT_VIEWFINISHFIRST = 25;
    private static final int LAYOUT_VIEWFUELCOUPON = 26;
    private static final int LAYOUT_VIEWHOMENOTIFICATIONCARD = 27;
    private static final int LAYOUT_VIEWNOTIFICATIONCUSTOMTAB = 28;
    private static final int LAYOUT_VIEWQRCODECOUPON = 29;
    /**
     * This highest constant, 30, matches the initial capacity given to INTERNAL_LAYOUT_ID_LOOKUP
     * below; a layout added after it should raise both numbers together.
     */
    private static final int LAYOUT_VIEWSTORESELECTIONRENEWALBANNER = 30;
    /**
     * Holds one entry per layout constant, 30 in all. SparseIntArray grows past its initial
     * capacity, so 30 is only a size hint. The table is public and mutable, so an entry added or
     * replaced elsewhere changes what both getDataBinder methods accept.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(30);

    static {
        // Keys are the generated R.layout resource ids and values are the internal numbers above.
        // put replaces an existing key, so a resource id listed twice keeps only the last number.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_completed_coupon, LAYOUT_DIALOGCOMPLETEDCOUPON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_find_ss, LAYOUT_DIALOGFINDSS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_settings, LAYOUT_DIALOGSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_use_coupon, LAYOUT_DIALOGUSECOUPON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_base_webview, LAYOUT_FRAGMENTBASEWEBVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_detail_coupon, LAYOUT_FRAGMENTDETAILCOUPON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_fuel_coupon, LAYOUT_FRAGMENTFUELCOUPON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_list_coupon, LAYOUT_FRAGMENTLISTCOUPON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notification_list, LAYOUT_FRAGMENTNOTIFICATIONLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notification_tab, LAYOUT_FRAGMENTNOTIFICATIONTAB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ss_find, LAYOUT_FRAGMENTSSFIND);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_ss_finish_find, LAYOUT_FRAGMENTSSFINISHFIND);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fuel_coupon_sspay_credit, LAYOUT_ITEMFUELCOUPONSSPAYCREDIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fuel_coupon_sspay_dpay, LAYOUT_ITEMFUELCOUPONSSPAYDPAY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fuel_coupon_sspay_not_set, LAYOUT_ITEMFUELCOUPONSSPAYNOTSET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fuel_coupon_sspay_tha_card, LAYOUT_ITEMFUELCOUPONSSPAYTHACARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notification_item, LAYOUT_NOTIFICATIONITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notification_read_status, LAYOUT_NOTIFICATIONREADSTATUS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_cosmo_card_price_renewal, LAYOUT_VIEWCOSMOCARDPRICERENEWAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_cosmo_news_renewal, LAYOUT_VIEWCOSMONEWSRENEWAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_cosmo_payment_renewal, LAYOUT_VIEWCOSMOPAYMENTRENEWAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_finish_default, LAYOUT_VIEWFINISHDEFAULT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_finish_first, LAYOUT_VIEWFINISHFIRST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_fuel_coupon, LAYOUT_VIEWFUELCOUPON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_home_notification_card, LAYOUT_VIEWHOMENOTIFICATIONCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_notification_custom_tab, LAYOUT_VIEWNOTIFICATIONCUSTOMTAB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_qr_code_coupon, LAYOUT_VIEWQRCODECOUPON);
        // This block runs once during class initialisation, so the table is complete before any
        // getDataBinder call can read it.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_store_selection_renewal_banner, LAYOUT_VIEWSTORESELECTIONRENEWALBANNER);
    }

    /**
     * Returns a new list on each call, so a caller may change the returned list without affecting
     * later calls.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base adapters mapper is the only dependency this mapper reports.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * For example, with layoutId R.layout.fragment_home the lookup yields 9, and a root tag of
     * "layout/fragment_home_0" returns a new HomeBinding3. The tag "layout/fragment_home_1" throws
     * IllegalArgumentException instead, and a layoutId missing from the table returns null.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a key it does not hold, and no internal number is 0, so
        // 0 means the layout is not handled here.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only for known layouts, so a view with no tag under an unknown
            // layout id still gets null rather than an exception.
            final Object tag = view.getTag();
            // A null tag fails for every known layout, before any case is chosen, and it throws a
            // plain RuntimeException rather than the IllegalArgumentException used for a wrong
            // tag.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // There is a case for each of the 30 constants. An internal number in the table with
            // no case here leaves the switch and reaches the final return null.
            switch(localizedLayoutId) {
                // Binding class names do not follow layout names: dialog_use_coupon builds
                // CouponDetailBinding2 while fragment_detail_coupon builds
                // CouponDetailBindingImpl. To find which binding a layout gets, read its case here
                // and not the class name.
                case  LAYOUT_ACTIVITYMAIN: {
                    // Each accepted tag is "layout/" plus the layout name plus "_0". equals is
                    // called on the literal, so a tag that is not a String simply fails to match.
                    if ("layout/activity_main_0".equals(tag)) {
                        return new MainBindingImpl(view);
                    }
                    // The message includes the tag's string form, for example "Received:
                    // layout/dialog_settings_0" when the fragment_home case gets a tag from a
                    // different layout.
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGCOMPLETEDCOUPON: {
                    if ("layout/dialog_completed_coupon_0".equals(tag)) {
                        return new CouponUseBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_completed_coupon is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFINDSS: {
                    if ("layout/dialog_find_ss_0".equals(tag)) {
                        return new ListItemBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_find_ss is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSETTINGS: {
                    if ("layout/dialog_settings_0".equals(tag)) {
                        return new ContentLayoutBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGUSECOUPON: {
                    if ("layout/dialog_use_coupon_0".equals(tag)) {
                        return new CouponDetailBinding2(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_use_coupon is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBASEWEBVIEW: {
                    if ("layout/fragment_base_webview_0".equals(tag)) {
                        // WebViewBinding is also returned for fragment_ss_find below, so a change
                        // to that class affects both layouts.
                        return new WebViewBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_base_webview is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDETAILCOUPON: {
                    if ("layout/fragment_detail_coupon_0".equals(tag)) {
                        return new CouponDetailBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_detail_coupon is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTFUELCOUPON: {
                    if ("layout/fragment_fuel_coupon_0".equals(tag)) {
                        return new RennoRiaBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_fuel_coupon is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTHOME: {
                    if ("layout/fragment_home_0".equals(tag)) {
                        return new HomeBinding3(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTLISTCOUPON: {
                    if ("layout/fragment_list_coupon_0".equals(tag)) {
                        return new StoreSelectionBannerBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_list_coupon is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTNOTIFICATIONLIST: {
                    if ("layout/fragment_notification_list_0".equals(tag)) {
                        return new TabsBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_notification_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTNOTIFICATIONTAB: {
                    if ("layout/fragment_notification_tab_0".equals(tag)) {
                        return new ItemVisibilityHolder(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_notification_tab is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSSFIND: {
                    if ("layout/fragment_ss_find_0".equals(tag)) {
                        // This is the same class as the fragment_base_webview case. Only the
                        // expected tag string differs between the two cases.
                        return new WebViewBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ss_find is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSSFINISHFIND: {
                    if ("layout/fragment_ss_finish_find_0".equals(tag)) {
                        return new FragmentSsFinishFindBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ss_finish_find is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFUELCOUPONSSPAYCREDIT: {
                    if ("layout/item_fuel_coupon_sspay_credit_0".equals(tag)) {
                        return new RennoRiaSspayCreditBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_fuel_coupon_sspay_credit is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFUELCOUPONSSPAYDPAY: {
                    if ("layout/item_fuel_coupon_sspay_dpay_0".equals(tag)) {
                        return new RennoRiaSspayDpayBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_fuel_coupon_sspay_dpay is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFUELCOUPONSSPAYNOTSET: {
                    if ("layout/item_fuel_coupon_sspay_not_set_0".equals(tag)) {
                        return new RennoRiaSspayNotSetBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_fuel_coupon_sspay_not_set is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFUELCOUPONSSPAYTHACARD: {
                    if ("layout/item_fuel_coupon_sspay_tha_card_0".equals(tag)) {
                        return new RennoRiaSspayThaCardBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_fuel_coupon_sspay_tha_card is invalid. Received: " + tag);
                }
                case  LAYOUT_NOTIFICATIONITEM: {
                    if ("layout/notification_item_0".equals(tag)) {
                        return new NotificationItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for notification_item is invalid. Received: " + tag);
                }
                case  LAYOUT_NOTIFICATIONREADSTATUS: {
                    if ("layout/notification_read_status_0".equals(tag)) {
                        return new NotificationHeaderBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for notification_read_status is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWCOSMOCARDPRICERENEWAL: {
                    if ("layout/view_cosmo_card_price_renewal_0".equals(tag)) {
                        return new ViewCosmoCardPriceRenewalBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for view_cosmo_card_price_renewal is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWCOSMONEWSRENEWAL: {
                    if ("layout/view_cosmo_news_renewal_0".equals(tag)) {
                        return new ViewCosmoNewsRenewalBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for view_cosmo_news_renewal is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWCOSMOPAYMENTRENEWAL: {
                    if ("layout/view_cosmo_payment_renewal_0".equals(tag)) {
                        return new ViewCosmoPaymentRenewalBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for view_cosmo_payment_renewal is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWFINISHDEFAULT: {
                    if ("layout/view_finish_default_0".equals(tag)) {
                        return new EvveFenFinishBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for view_finish_default is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWFINISHFIRST: {
                    if ("layout/view_finish_first_0".equals(tag)) {
                        return new EvveFenFinishDetailBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for view_finish_first is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWFUELCOUPON: {
                    if ("layout/view_fuel_coupon_0".equals(tag)) {
                        return new RennoRiaItemBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for view_fuel_coupon is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWHOMENOTIFICATIONCARD: {
                    if ("layout/view_home_notification_card_0".equals(tag)) {
                        return new HomeStatusBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for view_home_notification_card is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWNOTIFICATIONCUSTOMTAB: {
                    if ("layout/view_notification_custom_tab_0".equals(tag)) {
                        return new ConstraintItemBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for view_notification_custom_tab is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWQRCODECOUPON: {
                    if ("layout/view_qr_code_coupon_0".equals(tag)) {
                        return new HomeBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for view_qr_code_coupon is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWSTORESELECTIONRENEWALBANNER: {
                    if ("layout/view_store_selection_renewal_banner_0".equals(tag)) {
                        return new FavoriteStoreBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for view_store_selection_renewal_banner is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id is not in the lookup table, or when its internal number
        // has no case in the switch.
        return null;
    }

    /**
     * This is the overload for a binding built over several root views. Only the first view's tag
     * is examined.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Returning early on an empty array keeps the views[0] read below in range. An array with
        // no views yields null even for a known layout.
        if(views.length == 0) {
            return null;
        }
        // The same lookup as in the single-view method, with 0 meaning that the layout is unknown
        // here.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag check runs for known layouts, so a null tag on the first view throws here
            // just as it does in the single-view method.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // No layout in this class has a multi-view case. Every call that does not throw above
        // therefore returns null, whatever the layout id.
        return null;
    }

    /**
     * Maps a root view's tag string back to a layout id, returning 0 when there is none. 0 is the
     * same "no layout" value that the lookup table gives.
     */
    @Override
    public final int getLayoutId(String tag) {
        // A null tag returns 0 without reaching the map lookup.
        if (tag == null) {
            return 0;
        }
        // The cast requires the stored value for the tag to be an Integer or null. Any other type
        // would throw ClassCastException here.
        Integer tmpVal = (Integer) LayoutMapper.layoutIds.get(tag);
        // Checking for null before auto-unboxing avoids a NullPointerException for a tag that has
        // no entry, which returns 0 instead.
        return tmpVal == null ? 0 : tmpVal;
    }

    /** The name of a data-binding variable id (BR), or null for an id the layouts do not use. */
    @Override
    public final String convertBrIdToString(int localId) {
        return BR_NAMES.get(localId);
    }

    /**
     * This field and the static block below it run in textual order during class initialisation,
     * before any instance method can call convertBrIdToString. The table is therefore filled when
     * it is first read.
     */
    private static final SparseArray<String> BR_NAMES = new SparseArray<String>();

    static {
        // Each value is the name of its BR field. For example, convertBrIdToString(BR.viewModel)
        // returns "viewModel", and an id not put here returns null from SparseArray.get.
        BR_NAMES.put(BR._all, "_all");
        BR_NAMES.put(BR.couponListViewModel, "couponListViewModel");
        BR_NAMES.put(BR.homeViewModel, "homeViewModel");
        BR_NAMES.put(BR.mySSViewModel, "mySSViewModel");
        BR_NAMES.put(BR.viewModel, "viewModel");
    }
}
