package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import databinding.DataBindingBase;
import databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.HomeViewModel;
import jp.co.lantera.ui.viewmodel.MySSViewModel;
import notification.ActivityNotificationDetailBinding;

/**
 * Base of the home screen binding. It holds the included bindings and containers that a subclass
 * passes in. homeViewModel and mySSViewModel are not set here.
 */
public abstract class HomeBinding2 extends DataBindingBase {

    public static final int DEFAULT_ID;

    public HomeViewModel homeViewModel;

    public MySSViewModel mySSViewModel;

    public final LinearLayout bannerContainer;

    public final LinearLayout summaryContainer;

    public final HomeHeaderBinding headerBinding;

    public final HomeNoticeBinding noticeBinding;

    public final ActivityNotificationDetailBinding notificationBinding;

    public final ListItemSummaryBinding listItemSummaryBinding;

    public final TextView titleText;

    public final LinearLayout headerContainer;

    public final LinearLayout noticeContainer;

    public final HomeBannerBinding bannerBinding;

    public final FrameLayout layoutBottom;

    public final HomeCardBinding cardBinding;

    public final LinearLayout pageContainer;

    public final LinearLayout scenarioContainer;

    public final MySSBinding mySSBinding;

    public final HomeFooterBinding layoutFooter;

    public final ViewPager2 viewPager;

    static {
        DEFAULT_ID = 0;
    }

    public HomeBinding2(DataBindingComponent bindingComponent, View root, LinearLayout bannerContainer, LinearLayout summaryContainer, HomeHeaderBinding headerBinding, HomeNoticeBinding noticeBinding, ActivityNotificationDetailBinding notificationBinding, ListItemSummaryBinding listItemSummaryBinding, TextView titleText, LinearLayout headerContainer, LinearLayout noticeContainer, HomeBannerBinding bannerBinding, FrameLayout layoutBottom, HomeCardBinding cardBinding, LinearLayout pageContainer, LinearLayout scenarioContainer, MySSBinding mySSBinding, HomeFooterBinding layoutFooter, ViewPager2 viewPager) {
        // The count passed to DataBindingBase follows the pattern of CouponListBinding. There, a
        // count of 3 goes with local field ids 0 to 2 in its subclass.
        super(bindingComponent, root, 9);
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


}
