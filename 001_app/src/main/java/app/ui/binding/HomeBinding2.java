/*
 * Declares the abstract binding base for the home fragment layout. Its containers, title text,
 * pager and the bindings of each included layout are public final fields, set once in the
 * constructor. Two non-final view-model fields sit beside them with no setter in this class, so
 * any rebinding belongs to a concrete subclass. inflate is the entry point that builds the whole
 * tree from fragment_home.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.HomeViewModel;
import jp.co.lantera.ui.viewmodel.MySSViewModel;
import home.ActivityNotificationDetailBinding;
import jp.co.lantera.R;

public abstract class HomeBinding2 extends ViewDataBinding {

    public static final int DEFAULT_ID;

    /**
     * Public and non-final, and this class declares no setter for it or for mySSViewModel, so it
     * stays null until other code assigns it.
     */
    public HomeViewModel homeViewModel;

    public MySSViewModel mySSViewModel;

    public final LinearLayout bannerContainer;

    public final LinearLayout summaryContainer;

    /**
     * Each included layout appears as its own binding object rather than as a view, so its
     * children and its root are reached through that binding, for example via getRoot().
     */
    public final HomeHeaderBinding headerBinding;

    public final ViewCosmoNewsRenewalBinding noticeBinding;

    public final ActivityNotificationDetailBinding notificationBinding;

    public final ViewCosmoCardPriceRenewalBinding listItemSummaryBinding;

    public final TextView titleText;

    public final LinearLayout headerContainer;

    public final LinearLayout noticeContainer;

    public final HomeCardBinding bannerBinding;

    public final FrameLayout layoutBottom;

    public final HomeBinding cardBinding;

    public final LinearLayout pageContainer;

    public final LinearLayout scenarioContainer;

    public final MySSBinding mySSBinding;

    public final ViewCosmoPaymentRenewalBinding layoutFooter;

    public final ViewPager2 viewPager;

    static {
        DEFAULT_ID = 0;
    }

    public HomeBinding2(DataBindingComponent bindingComponent, View root, LinearLayout bannerContainer, LinearLayout summaryContainer, HomeHeaderBinding headerBinding, ViewCosmoNewsRenewalBinding noticeBinding, ActivityNotificationDetailBinding notificationBinding, ViewCosmoCardPriceRenewalBinding listItemSummaryBinding, TextView titleText, LinearLayout headerContainer, LinearLayout noticeContainer, HomeCardBinding bannerBinding, FrameLayout layoutBottom, HomeBinding cardBinding, LinearLayout pageContainer, LinearLayout scenarioContainer, MySSBinding mySSBinding, ViewCosmoPaymentRenewalBinding layoutFooter, ViewPager2 viewPager) {
        // The count passed to ViewDataBinding follows the pattern of CouponListBinding. There, a
        // count of 3 goes with local field ids 0 to 2 in its subclass.
        super(bindingComponent, root, 9);
        // Each argument goes to the field of the same name. The fields are final, so a binding
        // keeps the same view references for its whole life.
        this.bannerContainer = bannerContainer;
        this.summaryContainer = summaryContainer;
        this.headerBinding = headerBinding;
        this.noticeBinding = noticeBinding;
        this.notificationBinding = notificationBinding;
        this.listItemSummaryBinding = listItemSummaryBinding;
        this.titleText = titleText;
        this.headerContainer = headerContainer;
        this.noticeContainer = noticeContainer;
        this.bannerBinding = bannerBinding;
        this.layoutBottom = layoutBottom;
        this.cardBinding = cardBinding;
        this.pageContainer = pageContainer;
        this.scenarioContainer = scenarioContainer;
        this.mySSBinding = mySSBinding;
        this.layoutFooter = layoutFooter;
        this.viewPager = viewPager;
    }

    public static HomeBinding2 inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The implicit cast from DataBindingUtil.inflate holds only if fragment_home's generated
        // binding is a HomeBinding2; otherwise it fails with a ClassCastException.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_home, root, attachToRoot);
    }
}
