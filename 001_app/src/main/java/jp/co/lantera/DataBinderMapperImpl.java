package jp.co.lantera;

import app.di.LayoutMapper;

import home.ActivityNotificationDetailBinding;

import common.IncludeToolbarBinding;

import app.ui.binding.FragmentSsFinishFindBinding;
import app.ui.binding.CouponItemBinding;
import app.ui.binding.ItemRennoRiaSspayDpayBinding;
import app.ui.binding.ItemRennoRiaSspayNotSetBinding;
import app.ui.binding.CouponDetailBinding;
import app.ui.binding.NotificationItemBinding;
import app.ui.binding.NotificationHeaderBinding;
import app.ui.binding.ViewCosmoCardPriceRenewalBinding;
import app.ui.binding.ViewCosmoNewsRenewalBinding;
import app.ui.binding.ViewCosmoPaymentRenewalBinding;
import app.ui.binding.BaseEvveFenBinding;
import app.ui.binding.EvveFenFinishBindingImpl;
import app.ui.binding.EvveFenFinishBinding;
import app.ui.binding.EvveFenFinishDetailBindingImpl;
import app.ui.binding.RennoRiaItemBindingImpl;
import app.ui.binding.HomeCardBinding;
import app.ui.binding.HomeStatusBinding;
import app.ui.binding.MainBindingImpl;
import app.ui.binding.LayoutHolderOne;
import app.ui.binding.LayoutHolderTwo;
import app.ui.binding.ConstraintItemBindingImpl;
import app.ui.binding.HomeBinding;
import app.ui.binding.CouponUseBindingImpl;
import app.ui.binding.HomeBindingImpl;
import app.ui.binding.MySSBinding;
import app.ui.binding.ListItemBindingImpl;
import app.ui.binding.FavoriteStoreBinding;
import app.ui.binding.ContentLayoutBinding;
import app.ui.binding.CouponDetailBinding2;
import app.ui.binding.WebViewBinding;
import app.ui.binding.CouponDetailBindingImpl;
import app.ui.binding.RennoRiaBinding;
import app.ui.binding.HomeBinding3;
import app.ui.binding.StoreSelectionBannerBinding;
import app.ui.binding.TabsBindingImpl;
import app.ui.binding.ItemVisibilityHolder;
import app.ui.binding.WebViewHolder;
import binding.CardHeaderBinding;
import binding.StoreInfoBinding;
import binding.FuelInfoBinding;
import binding.BannerSwitcherBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns inflated layout views into their binding objects. Each supported layout is known by its
 * resource id, by an internal number from 1 to 30, and by the tag string "layout/<name>_0" that
 * its root view must carry.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Internal layout numbers run from 1 to 30 without gaps and must stay above 0, because 0 is
     * what the lookup table returns for an unknown layout id. A new layout needs a constant here,
     * an entry in the static block and a case in b().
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
    private static final int LAYOUT_VIEWSTORESELECTIONRENEWALBANNER = 30;
    /**
     * Holds one entry per layout constant, 30 in all. SparseIntArray grows past its initial
     * capacity, so 30 is only a size hint. The table is public and mutable, so an entry added or
     * replaced elsewhere changes what b() and c() accept.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(30);

    static {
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
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_store_selection_renewal_banner, LAYOUT_VIEWSTORESELECTIONRENEWALBANNER);
    }

    /**
     * Returns a new one-element list on each call, holding the mapper from the data binding
     * library's baseAdapters package.
     */
    @Override
    public final List<DataBinderMapper> a() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for a single root view inflated from layoutId. Returns null when layoutId
     * is not in the lookup table. Throws RuntimeException when the root view has no tag, and
     * IllegalArgumentException when its tag is not the exact string expected for that layout.
     */
    @Override
    public final ViewDataBinding b(View view, int layoutId) {
        // SparseIntArray.get returns 0 for a key it does not hold. For that reason every internal
        // constant starts at 1, and the test below treats 0 as a layout this mapper does not know,
        // which ends in the null return at the bottom.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag check runs before the switch, so an untagged view fails the same way for
            // every known layout.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYMAIN: {
                    // The literal is the receiver of equals, so a tag of any type is compared
                    // without error. It matches only this exact string, including the trailing
                    // "_0".
                    if ("layout/activity_main_0".equals(tag)) {
                        // Indices 0 to 6 of the returned array are read below, matching the 7
                        // passed in. If that count changes, every index read here must stay in
                        // range.
                        Object[] views = ViewDataBinding.J(view, 7, null, MainBindingImpl.viewsWithIds);
                        BottomNavigationView navigationView = (BottomNavigationView) views[5];
                        FragmentContainerView fragmentContainer = (FragmentContainerView) views[4];
                        Object toolbarView = views[3];
                        // The toolbar include may be absent, in which case nothing is bound for
                        // it.
                        if (toolbarView != null) {
                            IncludeToolbarBinding.bind((View) toolbarView);
                        }
                        LinearLayout titleLayout = (LinearLayout) views[1];
                        TextView titleView = (TextView) views[2];
                        ImageView iconView = (ImageView) views[6];
                        MainBindingImpl binding = new MainBindingImpl(null, view, titleLayout, titleView);
                        // -1L has all 64 bits set (0xFFFFFFFFFFFFFFFF). Every case that builds a
                        // binding here starts dirtyFlags at this value.
                        binding.dirtyFlags = -1L;
                        ((ConstraintLayout) views[0]).setTag(null);
                        binding.titleLayout.setTag(null);
                        binding.titleView.setTag(null);
                        binding.Q(view);
                        binding.H();
                        return binding;
                    }
                    // Reached when the view is tagged but the tag is not this layout's string, for
                    // example a view inflated from another layout. The message includes the
                    // received tag.
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                // Layouts built by a one-argument constructor go through only the tag check here.
                case  LAYOUT_DIALOGCOMPLETEDCOUPON: {
                    if ("layout/dialog_completed_coupon_0".equals(tag)) {
                        return new CouponUseBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_completed_coupon is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFINDSS: {
                    if ("layout/dialog_find_ss_0".equals(tag)) {
                        Object[] views = ViewDataBinding.J(view, 3, null, ListItemBindingImpl.viewsWithIds);
                        FragmentContainerView fragmentContainer = (FragmentContainerView) views[2];
                        Object toolbarView = views[1];
                        // The toolbar include may be absent, in which case the binding is built
                        // with a null toolbar.
                        IncludeToolbarBinding toolbar = toolbarView != null ? IncludeToolbarBinding.bind((View) toolbarView) : null;
                        ConstraintLayout rootLayout = (ConstraintLayout) views[0];
                        ListItemBindingImpl binding = new ListItemBindingImpl(null, view, toolbar, rootLayout);
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        // A keyed tag is stored apart from the plain tag that getTag() returns, so
                        // storing the binding here does not change what the tag check above reads.
                        // Every case that stores the binding on the root view uses this same key.
                        view.setTag(2131362143, binding);
                        binding.H();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for dialog_find_ss is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSETTINGS: {
                    if ("layout/dialog_settings_0".equals(tag)) {
                        Object[] views = ViewDataBinding.J(view, 2, null, ContentLayoutBinding.viewsWithIds);
                        FragmentContainerView fragmentContainer = (FragmentContainerView) views[1];
                        ConstraintLayout rootLayout = (ConstraintLayout) views[0];
                        ContentLayoutBinding binding = new ContentLayoutBinding(null, view, rootLayout);
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        view.setTag(2131362143, binding);
                        binding.H();
                        return binding;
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
                        // Only slot 0 is requested and read. The cast fails with
                        // ClassCastException if that slot is not a WebView.
                        WebView webView = (WebView) ViewDataBinding.J(view, 1, null, null)[0];
                        WebViewBinding binding = new WebViewBinding(null, view, webView);
                        binding.dirtyFlags = -1L;
                        binding.webView.setTag(null);
                        view.setTag(2131362143, binding);
                        binding.H();
                        return binding;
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
                        // Twenty-one slots are requested, and indices 0 to 20 are all read below.
                        // This case also passes includedLayouts, unlike most others.
                        Object[] views = ViewDataBinding.J(view, 21, HomeBinding3.includedLayouts, HomeBinding3.viewsWithIds);
                        ImageView iconView = (ImageView) views[15];
                        LinearLayout contentLayout = (LinearLayout) views[20];
                        LinearLayout sectionLayout = (LinearLayout) views[6];
                        // The card header include is optional, and cardHeader is null when it is
                        // absent. The cast fails with ClassCastException if the included view is
                        // not a CardView.
                        Object cardObject = views[8];
                        CardHeaderBinding cardHeader;
                        if (cardObject != null) {
                            CardView cardView = (CardView) (View) cardObject;
                            cardHeader = new CardHeaderBinding(cardView);
                        } else {
                            cardHeader = null;
                        }
                        StoreInfoBinding storeInfo = (StoreInfoBinding) views[12];
                        Object detailObject = views[7];
                        ActivityNotificationDetailBinding detail;
                        // The detail include is optional, but once present it must be complete:
                        // seven rows found under the detail root, and inside each row one image
                        // child and one text child with the same two ids. The first lookup that
                        // fails ends the block with a NullPointerException naming that id. When
                        // the include is absent, detail is null.
                        bindDetail: {
                            if (detailObject != null) {
                                View detailRoot = (View) detailObject;
                                // The view whose resources name the missing id, and that id
                                View missingParent = detailRoot;
                                // missingId is set just before each lookup, so a break out of the
                                // block reports the id that was last searched for.
                                int missingId = 2131361952;
                                // Every failed lookup breaks out of this block and falls through
                                // to the throw below. Only a complete detail reaches break
                                // bindDetail and skips that throw.
                                missing: {
                                    View firstRowView = ViewBindings.findChildViewById(detailRoot, missingId);
                                    if (firstRowView == null) {
                                        break missing;
                                    }
                                    LinearLayout firstRowLayout = (LinearLayout) firstRowView;
                                    // Child lookups for this row search below the row view, so
                                    // missingParent follows the row. The two child ids recur in
                                    // every row and are told apart only by the row they are
                                    // searched under.
                                    missingParent = firstRowView;
                                    missingId = 2131362607;
                                    if ((ImageView) ViewBindings.findChildViewById(firstRowView, missingId) == null) {
                                        break missing;
                                    }
                                    missingId = 2131362608;
                                    if ((TextView) ViewBindings.findChildViewById(firstRowView, missingId) == null) {
                                        break missing;
                                    }
                                    LayoutHolderOne firstRow = new LayoutHolderOne(firstRowLayout);

                                    // Reset to the detail root before the next row, since each row
                                    // is looked up under the detail root, not under the previous
                                    // row.
                                    missingParent = detailRoot;
                                    missingId = 2131361956;
                                    View secondRowView = ViewBindings.findChildViewById(detailRoot, missingId);
                                    if (secondRowView == null) {
                                        break missing;
                                    }
                                    LinearLayout secondRowLayout = (LinearLayout) secondRowView;
                                    missingParent = secondRowView;
                                    missingId = 2131362607;
                                    if ((ImageView) ViewBindings.findChildViewById(secondRowView, missingId) == null) {
                                        break missing;
                                    }
                                    missingId = 2131362608;
                                    if ((TextView) ViewBindings.findChildViewById(secondRowView, missingId) == null) {
                                        break missing;
                                    }
                                    LayoutHolderOne secondRow = new LayoutHolderOne(secondRowLayout);

                                    missingParent = detailRoot;
                                    missingId = 2131361959;
                                    View thirdRowView = ViewBindings.findChildViewById(detailRoot, missingId);
                                    if (thirdRowView == null) {
                                        break missing;
                                    }
                                    LinearLayout thirdRowLayout = (LinearLayout) thirdRowView;
                                    missingParent = thirdRowView;
                                    missingId = 2131362607;
                                    if ((ImageView) ViewBindings.findChildViewById(thirdRowView, missingId) == null) {
                                        break missing;
                                    }
                                    missingId = 2131362608;
                                    if ((TextView) ViewBindings.findChildViewById(thirdRowView, missingId) == null) {
                                        break missing;
                                    }
                                    // Rows three, six and seven are wrapped in LayoutHolderTwo and
                                    // the others in LayoutHolderOne. Keep each row's holder type
                                    // as it stands.
                                    LayoutHolderTwo thirdRow = new LayoutHolderTwo(thirdRowLayout);

                                    missingParent = detailRoot;
                                    missingId = 2131362098;
                                    View fourthRowView = ViewBindings.findChildViewById(detailRoot, missingId);
                                    if (fourthRowView == null) {
                                        break missing;
                                    }
                                    LinearLayout fourthRowLayout = (LinearLayout) fourthRowView;
                                    missingParent = fourthRowView;
                                    missingId = 2131362607;
                                    if ((ImageView) ViewBindings.findChildViewById(fourthRowView, missingId) == null) {
                                        break missing;
                                    }
                                    missingId = 2131362608;
                                    if ((TextView) ViewBindings.findChildViewById(fourthRowView, missingId) == null) {
                                        break missing;
                                    }
                                    LayoutHolderOne fourthRow = new LayoutHolderOne(fourthRowLayout);

                                    missingParent = detailRoot;
                                    missingId = 2131362126;
                                    View fifthRowView = ViewBindings.findChildViewById(detailRoot, missingId);
                                    if (fifthRowView == null) {
                                        break missing;
                                    }
                                    LinearLayout fifthRowLayout = (LinearLayout) fifthRowView;
                                    missingParent = fifthRowView;
                                    missingId = 2131362607;
                                    if ((ImageView) ViewBindings.findChildViewById(fifthRowView, missingId) == null) {
                                        break missing;
                                    }
                                    missingId = 2131362608;
                                    if ((TextView) ViewBindings.findChildViewById(fifthRowView, missingId) == null) {
                                        break missing;
                                    }
                                    LayoutHolderOne fifthRow = new LayoutHolderOne(fifthRowLayout);

                                    missingParent = detailRoot;
                                    missingId = 2131362194;
                                    View sixthRowView = ViewBindings.findChildViewById(detailRoot, missingId);
                                    if (sixthRowView == null) {
                                        break missing;
                                    }
                                    LinearLayout sixthRowLayout = (LinearLayout) sixthRowView;
                                    missingParent = sixthRowView;
                                    missingId = 2131362607;
                                    if ((ImageView) ViewBindings.findChildViewById(sixthRowView, missingId) == null) {
                                        break missing;
                                    }
                                    missingId = 2131362608;
                                    if ((TextView) ViewBindings.findChildViewById(sixthRowView, missingId) == null) {
                                        break missing;
                                    }
                                    LayoutHolderTwo sixthRow = new LayoutHolderTwo(sixthRowLayout);

                                    missingParent = detailRoot;
                                    missingId = 2131362718;
                                    View seventhRowView = ViewBindings.findChildViewById(detailRoot, missingId);
                                    if (seventhRowView == null) {
                                        break missing;
                                    }
                                    // Unlike the other rows, this row is cast to LinearLayout only
                                    // after both child checks pass. A missing child is therefore
                                    // reported before a wrong row type could raise a
                                    // ClassCastException.
                                    missingParent = seventhRowView;
                                    missingId = 2131362607;
                                    if ((ImageView) ViewBindings.findChildViewById(seventhRowView, missingId) == null) {
                                        break missing;
                                    }
                                    missingId = 2131362608;
                                    if ((TextView) ViewBindings.findChildViewById(seventhRowView, missingId) == null) {
                                        break missing;
                                    }
                                    LinearLayout seventhRowLayout = (LinearLayout) seventhRowView;
                                    LayoutHolderTwo seventhRow = new LayoutHolderTwo(seventhRowLayout);
                                    LinearLayout detailLayout = (LinearLayout) detailRoot;
                                    detail = new ActivityNotificationDetailBinding(firstRow, secondRow, thirdRow, fourthRow,
                                            fifthRow, sixthRow, seventhRow);
                                    // Leaves the outer block with detail set, skipping both the
                                    // throw and the null assignment below.
                                    break bindDetail;
                                }
                                // Reached only through break missing. The message names only the
                                // first missing id, in lookup order, resolved to its resource
                                // name.
                                throw new NullPointerException("Missing required view with ID: "
                                        .concat(missingParent.getResources().getResourceName(missingId)));
                            }
                            // Reached only when the detail include is absent.
                            detail = null;
                        }
                        FuelInfoBinding fuelInfo = (FuelInfoBinding) views[14];
                        TextView titleView = (TextView) views[4];
                        LinearLayout upperLayout = (LinearLayout) views[3];
                        LinearLayout lowerLayout = (LinearLayout) views[5];
                        HomeCardBinding homeCard = (HomeCardBinding) views[10];
                        FrameLayout frameLayout = (FrameLayout) views[17];
                        HomeBinding homeContent = (HomeBinding) views[11];
                        LinearLayout bottomLayout = (LinearLayout) views[18];
                        LinearLayout headerLayout = (LinearLayout) views[2];
                        ImageView secondIconView = (ImageView) views[16];
                        MySSBinding mySS = (MySSBinding) views[9];
                        BannerSwitcherBinding bannerSwitcher = (BannerSwitcherBinding) views[13];
                        ViewPager2 viewPager = (ViewPager2) views[19];
                        HomeBinding3 binding = new HomeBinding3(null, view, contentLayout, sectionLayout, cardHeader,
                                storeInfo, detail, fuelInfo, titleView, upperLayout, lowerLayout, homeCard, frameLayout,
                                homeContent, bottomLayout, headerLayout, mySS, bannerSwitcher, viewPager);
                        binding.dirtyFlags = -1L;
                        binding.sectionLayout.setTag(null);
                        // Each included binding may be null when its include is absent, so i is
                        // set to this binding only for those present.
                        if (binding.storeInfo != null) {
                            binding.storeInfo.i = binding;
                        }
                        ((ConstraintLayout) views[0]).setTag(null);
                        ((LinearLayout) views[1]).setTag(null);
                        if (binding.fuelInfo != null) {
                            binding.fuelInfo.i = binding;
                        }
                        binding.titleView.setTag(null);
                        binding.upperLayout.setTag(null);
                        binding.lowerLayout.setTag(null);
                        if (binding.homeCard != null) {
                            binding.homeCard.i = binding;
                        }
                        if (binding.homeContent != null) {
                            binding.homeContent.i = binding;
                        }
                        binding.headerLayout.setTag(null);
                        if (binding.mySS != null) {
                            binding.mySS.i = binding;
                        }
                        if (binding.bannerSwitcher != null) {
                            binding.bannerSwitcher.i = binding;
                        }
                        binding.Q(view);
                        binding.H();
                        return binding;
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
                        Object[] views = ViewDataBinding.J(view, 4, null, TabsBindingImpl.viewsWithIds);
                        View bottomView = (View) views[2];
                        TabLayout tabLayout = (TabLayout) views[1];
                        ViewPager2 viewPager = (ViewPager2) views[3];
                        TabsBindingImpl binding = new TabsBindingImpl(null, view, tabLayout, viewPager);
                        binding.dirtyFlags = -1L;
                        ((ConstraintLayout) views[0]).setTag(null);
                        binding.Q(view);
                        binding.H();
                        return binding;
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
                        WebView webView = (WebView) ViewDataBinding.J(view, 1, null, null)[0];
                        WebViewHolder binding = new WebViewHolder(null, view, webView);
                        binding.dirtyFlags = -1L;
                        binding.webView.setTag(null);
                        view.setTag(2131362143, binding);
                        binding.H();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for fragment_ss_find is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSSFINISHFIND: {
                    if ("layout/fragment_ss_finish_find_0".equals(tag)) {
                        // This layout passes includedLayouts but no viewsWithIds. Slots 1 and 2
                        // hold the two included bindings, either of which may be null.
                        Object[] views = ViewDataBinding.J(view, 3, FragmentSsFinishFindBinding.includedLayouts, null);
                        BaseEvveFenBinding baseEvveFen = (BaseEvveFenBinding) views[2];
                        EvveFenFinishBinding evveFenFinish = (EvveFenFinishBinding) views[1];
                        FragmentSsFinishFindBinding binding = new FragmentSsFinishFindBinding(null, view, baseEvveFen, evveFenFinish);
                        binding.dirtyFlags = -1L;
                        ((RelativeLayout) views[0]).setTag(null);
                        // Both includes may be null, so each link back to this binding is set only
                        // when present.
                        if (binding.baseEvveFen != null) {
                            binding.baseEvveFen.i = binding;
                        }
                        if (binding.evveFenFinish != null) {
                            binding.evveFenFinish.i = binding;
                        }
                        binding.Q(view);
                        binding.H();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for fragment_ss_finish_find is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFUELCOUPONSSPAYCREDIT: {
                    if ("layout/item_fuel_coupon_sspay_credit_0".equals(tag)) {
                        return new CouponItemBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_fuel_coupon_sspay_credit is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFUELCOUPONSSPAYDPAY: {
                    if ("layout/item_fuel_coupon_sspay_dpay_0".equals(tag)) {
                        Object[] views = ViewDataBinding.J(view, 2, null, ItemRennoRiaSspayDpayBinding.viewsWithIds);
                        TextView textView = (TextView) views[1];
                        ItemRennoRiaSspayDpayBinding binding = new ItemRennoRiaSspayDpayBinding(null, view, 0);
                        binding.dirtyFlags = -1L;
                        ((CardView) views[0]).setTag(null);
                        binding.Q(view);
                        binding.H();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for item_fuel_coupon_sspay_dpay is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFUELCOUPONSSPAYNOTSET: {
                    if ("layout/item_fuel_coupon_sspay_not_set_0".equals(tag)) {
                        Object[] views = ViewDataBinding.J(view, 2, null, ItemRennoRiaSspayNotSetBinding.viewsWithIds);
                        TextView textView = (TextView) views[1];
                        ItemRennoRiaSspayNotSetBinding binding = new ItemRennoRiaSspayNotSetBinding(null, view, 0);
                        binding.dirtyFlags = -1L;
                        ((CardView) views[0]).setTag(null);
                        binding.Q(view);
                        binding.H();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for item_fuel_coupon_sspay_not_set is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFUELCOUPONSSPAYTHACARD: {
                    if ("layout/item_fuel_coupon_sspay_tha_card_0".equals(tag)) {
                        return new CouponDetailBinding(view);
                    }
                    throw new IllegalArgumentException("The tag for item_fuel_coupon_sspay_tha_card is invalid. Received: " + tag);
                }
                case  LAYOUT_NOTIFICATIONITEM: {
                    if ("layout/notification_item_0".equals(tag)) {
                        // No includes and no id table are passed, so all five views are taken by
                        // index, 0 to 4.
                        Object[] views = ViewDataBinding.J(view, 5, null, null);
                        View markerView = (View) views[1];
                        TextView secondText = (TextView) views[3];
                        LinearLayout itemLayout = (LinearLayout) views[0];
                        TextView firstText = (TextView) views[2];
                        TextView thirdText = (TextView) views[4];
                        NotificationItemBinding binding = new NotificationItemBinding(null, view, markerView, secondText,
                                itemLayout, firstText, thirdText);
                        binding.dirtyFlags = -1L;
                        binding.markerView.setTag(null);
                        binding.secondText.setTag(null);
                        binding.itemLayout.setTag(null);
                        binding.firstText.setTag(null);
                        binding.thirdText.setTag(null);
                        view.setTag(2131362143, binding);
                        binding.H();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for notification_item is invalid. Received: " + tag);
                }
                case  LAYOUT_NOTIFICATIONREADSTATUS: {
                    if ("layout/notification_read_status_0".equals(tag)) {
                        Object[] views = ViewDataBinding.J(view, 4, null, null);
                        TextView secondText = (TextView) views[3];
                        ImageView iconView = (ImageView) views[1];
                        TextView firstText = (TextView) views[2];
                        NotificationHeaderBinding binding = new NotificationHeaderBinding(null, view, secondText, iconView, firstText);
                        binding.dirtyFlags = -1L;
                        binding.secondText.setTag(null);
                        ((LinearLayout) views[0]).setTag(null);
                        binding.iconView.setTag(null);
                        binding.firstText.setTag(null);
                        binding.Q(view);
                        binding.H();
                        return binding;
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
                        Object[] views = ViewDataBinding.J(view, 5, null, ConstraintItemBindingImpl.viewsWithIds);
                        TextView textView = (TextView) views[4];
                        ConstraintLayout constraintLayout = (ConstraintLayout) views[2];
                        View leftView = (View) views[1];
                        View rightView = (View) views[3];
                        ConstraintItemBindingImpl binding = new ConstraintItemBindingImpl(null, view, textView,
                                constraintLayout, leftView, rightView);
                        binding.dirtyFlags = -1L;
                        ((LinearLayout) views[0]).setTag(null);
                        binding.Q(view);
                        binding.H();
                        return binding;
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
                        Object[] views = ViewDataBinding.J(view, 4, null, FavoriteStoreBinding.viewsWithIds);
                        ImageView endIcon = (ImageView) views[3];
                        LinearLayout rootLayout = (LinearLayout) views[0];
                        TextView textView = (TextView) views[1];
                        ImageView startIcon = (ImageView) views[2];
                        FavoriteStoreBinding binding = new FavoriteStoreBinding(null, view, rootLayout, textView);
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        binding.textView.setTag(null);
                        view.setTag(2131362143, binding);
                        binding.H();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for view_store_selection_renewal_banner is invalid. Received: " + tag);
                }
            }
        }
        // A null return means the layout id is not in the lookup table.
        return null;
    }

    /**
     * Builds a binding from several root views. An empty array returns null at once, and a null
     * array throws NullPointerException on the length read. Only the tag of views[0] is checked;
     * if it has no tag, this throws for any layout in the lookup table.
     */
    @Override
    public final ViewDataBinding c(View[] views, int layoutId) {
        if(views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Maps a layout tag string to its layout id through LayoutMapper.layoutIds. A null tag and a
     * tag not in that map both return 0, the same not-found value the lookup table uses.
     */
    @Override
    public final int d(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = (Integer) LayoutMapper.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

}
