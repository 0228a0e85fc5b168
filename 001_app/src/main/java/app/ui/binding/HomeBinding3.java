package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import home.ActivityNotificationDetailBinding;
import jp.co.lantera.BR;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.HomeViewModel;
import jp.co.lantera.ui.viewmodel.MySSViewModel;

/**
 * Binding of the home screen (fragment_home), which the app's mapper builds from the layout's root. It hands
 * homeViewModel to the QR coupon and notification card includes and mySSViewModel to the station picker
 * include. Dirty bits: 1 homeViewModel, 2 mySSViewModel, 4 invalidateAll.
 */
public final class HomeBinding3 extends HomeBinding2 {
    public static final ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(21);
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        // The data-bound includes sit in the content column, slot 1.
        includedLayouts.setIncludes(1, new String[] {
            "view_store_selection_renewal_banner", "view_home_notification_card", "view_qr_code_coupon",
            "view_cosmo_news_renewal", "view_cosmo_payment_renewal", "view_cosmo_card_price_renewal"
        }, new int[] {
            9, 10, 11, 12, 13, 14
        }, new int[] {
            R.layout.view_store_selection_renewal_banner, R.layout.view_home_notification_card,
            R.layout.view_qr_code_coupon, R.layout.view_cosmo_news_renewal, R.layout.view_cosmo_payment_renewal,
            R.layout.view_cosmo_card_price_renewal
        });
        viewsWithIds.put(R.id.home_detail, 7);
        viewsWithIds.put(R.id.home_card_header, 8);
        viewsWithIds.put(R.id.home_icon, 15);
        viewsWithIds.put(R.id.home_second_icon, 16);
        viewsWithIds.put(R.id.home_frame, 17);
        viewsWithIds.put(R.id.home_bottom_layout, 18);
        viewsWithIds.put(R.id.home_view_pager, 19);
        viewsWithIds.put(R.id.home_content_layout, 20);
    }

    public HomeBinding3(DataBindingComponent bindingComponent, View root, LinearLayout bannerContainer, LinearLayout summaryContainer, HomeHeaderBinding headerBinding, ViewCosmoNewsRenewalBinding noticeBinding, ActivityNotificationDetailBinding notificationBinding, ViewCosmoCardPriceRenewalBinding listItemSummaryBinding, TextView titleText, LinearLayout headerContainer, LinearLayout noticeContainer, HomeCardBinding bannerBinding, FrameLayout layoutBottom, HomeBinding cardBinding, LinearLayout pageContainer, LinearLayout scenarioContainer, MySSBinding mySSBinding, ViewCosmoPaymentRenewalBinding layoutFooter, ViewPager2 viewPager) {
        super(bindingComponent, root, bannerContainer, summaryContainer, headerBinding, noticeBinding, notificationBinding, listItemSummaryBinding, titleText, headerContainer, noticeContainer, bannerBinding, layoutBottom, cardBinding, pageContainer, scenarioContainer, mySSBinding, layoutFooter, viewPager);
    }

    public HomeBinding3(View view) {
        // Twenty-one slots are requested, and indices 0 to 20 are all read below.
        // This case also passes includedLayouts, unlike most others.
        this(view, mapBindings(null, view, 21, includedLayouts, viewsWithIds));
    }

    private HomeBinding3(View view, Object[] views) {
        // The card header include is optional, and cardHeader is null when it is
        // absent. The cast fails with ClassCastException if the included view is
        // not a CardView. The detail include is optional too, but once present it
        // must be complete (ActivityNotificationDetailBinding.bind).
        this(null, view, (LinearLayout) views[20], (LinearLayout) views[6],
                views[8] != null ? new HomeHeaderBinding((CardView) (View) views[8]) : null,
                (ViewCosmoNewsRenewalBinding) views[12],
                views[7] != null ? ActivityNotificationDetailBinding.bind((View) views[7]) : null,
                (ViewCosmoCardPriceRenewalBinding) views[14], (TextView) views[4], (LinearLayout) views[3],
                (LinearLayout) views[5], (HomeCardBinding) views[10], (FrameLayout) views[17], (HomeBinding) views[11],
                (LinearLayout) views[18], (LinearLayout) views[2], (MySSBinding) views[9],
                (ViewCosmoPaymentRenewalBinding) views[13], (ViewPager2) views[19]);
        ImageView iconView = (ImageView) views[15];
        ImageView secondIconView = (ImageView) views[16];
        this.dirtyFlags = -1L;
        this.summaryContainer.setTag(null);
        // Each included binding may be null when its include is absent, so it is
        // linked to this binding only when present.
        setContainedBinding(this.noticeBinding);
        ((ConstraintLayout) views[0]).setTag(null);
        ((LinearLayout) views[1]).setTag(null);
        setContainedBinding(this.listItemSummaryBinding);
        this.titleText.setTag(null);
        this.headerContainer.setTag(null);
        this.noticeContainer.setTag(null);
        setContainedBinding(this.bannerBinding);
        setContainedBinding(this.cardBinding);
        this.scenarioContainer.setTag(null);
        setContainedBinding(this.mySSBinding);
        setContainedBinding(this.layoutFooter);
        setRootTag(view);
        invalidateAll();
    }

    private ViewDataBinding[] includes() {
        return new ViewDataBinding[] {mySSBinding, bannerBinding, cardBinding, noticeBinding, layoutFooter, listItemSummaryBinding};
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.homeViewModel == variableId) {
            this.homeViewModel = (HomeViewModel) variable;
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
        } else if (BR.mySSViewModel == variableId) {
            this.mySSViewModel = (MySSViewModel) variable;
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
        } else {
            return false;
        }
        notifyPropertyChanged(variableId);
        requestRebind();
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        for (ViewDataBinding include : includes()) {
            if (include != null) {
                include.setLifecycleOwner(lifecycleOwner);
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        for (ViewDataBinding include : includes()) {
            if (include != null && include.hasPendingBindings()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        for (ViewDataBinding include : includes()) {
            if (include != null) {
                include.invalidateAll();
            }
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // The field values reach the includes when they change or on a full refresh; the includes run
        // their own pending work on every pass.
        if ((dirty & 5L) != 0L) {
            if (cardBinding != null) {
                cardBinding.setViewModel(homeViewModel);
            }
            if (bannerBinding != null) {
                bannerBinding.setVariable(BR.viewModel, homeViewModel);
            }
        }
        if ((dirty & 6L) != 0L && mySSBinding != null) {
            mySSBinding.setViewModel(mySSViewModel);
        }
        for (ViewDataBinding include : includes()) {
            if (include != null) {
                include.executePendingBindings();
            }
        }
    }
}
