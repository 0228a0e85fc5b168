package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.HomeViewModel;
import jp.co.lantera.ui.viewmodel.MySSViewModel;

/**
 * Binding of the home dashboard (layout fragment_home_dashboard) of jp.co.lantera.ui.view.home.HomeFragment and the
 * app.home2 handlers: the notification, station, service menu, fuel coupon, card and banner parts with every name
 * they read (the names of one view hold the same view: viewpager / bannerPager, indicatorLayout /
 * indicatorContainer). The layout binds no expressions, so it is inflated and bound here without the mapper; the
 * view models are kept for the screen.
 */
public final class HomeBinding extends ViewDataBinding {
    public HomeViewModel homeViewModel;
    public MySSViewModel mySSViewModel;
    // @id/content_layout
    public final LinearLayout contentLayout;
    // @id/overlay_layout
    public final View overlayLayout;
    public final NotificationBinding notificationBinding;
    public final SsSelectBinding ssSelectBinding;
    // @id/regist_my_ss_button
    public final View registMySSButton;
    public final ServiceMenuBinding cosmoServiceMenuLayout;
    // @id/notification_coupon_badge
    public final View notificationCouponBadge;
    // @id/notification_first_car_wash
    public final View notificationFirstCarWash;
    public final RennoRiaBinding rennoRiaBinding;
    public final TheCardBinding theCardBinding;
    public final CardBinding cardBinding;
    public final PointCardBinding pointCardBinding;
    // @id/banner_layout
    public final View bannerLayout;
    // @id/indicator_layout
    public final LinearLayout indicatorLayout;
    public final LinearLayout indicatorContainer;
    // @id/viewpager
    public final ViewPager2 viewpager;
    public final ViewPager2 bannerPager;

    private HomeBinding(View root) {
        super((Object) null, root, 0);
        this.contentLayout = root.findViewById(R.id.content_layout);
        this.overlayLayout = root.findViewById(R.id.overlay_layout);
        this.notificationBinding = new NotificationBinding(root);
        this.ssSelectBinding = new SsSelectBinding(root);
        this.registMySSButton = root.findViewById(R.id.regist_my_ss_button);
        this.cosmoServiceMenuLayout = new ServiceMenuBinding(root);
        this.notificationCouponBadge = root.findViewById(R.id.notification_coupon_badge);
        this.notificationFirstCarWash = root.findViewById(R.id.notification_first_car_wash);
        this.rennoRiaBinding = new RennoRiaBinding(root);
        this.theCardBinding = new TheCardBinding(root);
        this.cardBinding = new CardBinding(root);
        this.pointCardBinding = new PointCardBinding(root);
        this.bannerLayout = root.findViewById(R.id.banner_layout);
        this.indicatorLayout = root.findViewById(R.id.indicator_layout);
        this.indicatorContainer = this.indicatorLayout;
        this.viewpager = root.findViewById(R.id.viewpager);
        this.bannerPager = this.viewpager;
    }

    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.fragment_home_dashboard, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return new HomeBinding(view);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    // the notification card: @id/home_notification
    public static final class NotificationBinding {
        public final View notification;

        NotificationBinding(View root) {
            this.notification = root.findViewById(R.id.home_notification);
        }
    }

    // the station choice: @id/ss_select_view
    public static final class SsSelectBinding {
        public final View ssSelectView;

        SsSelectBinding(View root) {
            this.ssSelectView = root.findViewById(R.id.ss_select_view);
        }
    }

    // the service menu: one icon each
    public static final class ServiceMenuBinding {
        public final CouponMenu couponMenu;
        public final CarWashMenu carWashMenu;
        public final TheCardMenu theCardMenu;
        public final CommitMenu commitMenu;
        public final CarMaintenanceMenu carMaintenanceMenu;
        public final LeaseMenu leaseMenu;
        public final ElectricMenu electricMenu;

        ServiceMenuBinding(View root) {
            this.couponMenu = new CouponMenu(root);
            this.carWashMenu = new CarWashMenu(root);
            this.theCardMenu = new TheCardMenu(root);
            this.commitMenu = new CommitMenu(root);
            this.carMaintenanceMenu = new CarMaintenanceMenu(root);
            this.leaseMenu = new LeaseMenu(root);
            this.electricMenu = new ElectricMenu(root);
        }
    }

    public static final class CouponMenu {
        public final View couponIcon;

        CouponMenu(View root) {
            this.couponIcon = root.findViewById(R.id.coupon_icon);
        }
    }

    public static final class CarWashMenu {
        public final View carWashIcon;

        CarWashMenu(View root) {
            this.carWashIcon = root.findViewById(R.id.car_wash_icon);
        }
    }

    public static final class TheCardMenu {
        public final View theCardIcon;

        TheCardMenu(View root) {
            this.theCardIcon = root.findViewById(R.id.the_card_icon);
        }
    }

    public static final class CommitMenu {
        public final View commitIcon;

        CommitMenu(View root) {
            this.commitIcon = root.findViewById(R.id.commit_icon);
        }
    }

    public static final class CarMaintenanceMenu {
        public final View carMaintenanceIcon;

        CarMaintenanceMenu(View root) {
            this.carMaintenanceIcon = root.findViewById(R.id.car_maintenance_icon);
        }
    }

    public static final class LeaseMenu {
        public final View leaseIcon;

        LeaseMenu(View root) {
            this.leaseIcon = root.findViewById(R.id.lease_icon);
        }
    }

    public static final class ElectricMenu {
        public final View electricIcon;

        ElectricMenu(View root) {
            this.electricIcon = root.findViewById(R.id.electric_icon);
        }
    }

    // the fuel coupon card
    public static final class RennoRiaBinding {
        // @id/renno_ria_button
        public final View rennoRiaButton;
        // @id/fuel_zero_coupon_button
        public final View fuelZeroCouponButton;
        // @id/sspay_settings
        public final View sspaySettings;

        RennoRiaBinding(View root) {
            this.rennoRiaButton = root.findViewById(R.id.renno_ria_button);
            this.fuelZeroCouponButton = root.findViewById(R.id.fuel_zero_coupon_button);
            this.sspaySettings = root.findViewById(R.id.sspay_settings);
        }
    }

    // the card services
    public static final class TheCardBinding {
        // @id/the_card_button
        public final View theCardButton;
        // @id/the_card_settings
        public final View theCardSettings;

        TheCardBinding(View root) {
            this.theCardButton = root.findViewById(R.id.the_card_button);
            this.theCardSettings = root.findViewById(R.id.the_card_settings);
        }
    }

    // the card button, in two arrangements: @id/card_button_holder and @id/card_button_row
    public static final class CardBinding {
        public final CardButtonBinding cardButtonHolder;
        public final CardButtonBinding cardButtonRow;

        CardBinding(View root) {
            this.cardButtonHolder = new CardButtonBinding(root.findViewById(R.id.card_button_holder));
            this.cardButtonRow = new CardButtonBinding(root.findViewById(R.id.card_button_row));
        }
    }

    // one card button: @id/card_button with its image @id/card_image
    public static final class CardButtonBinding {
        public final View cardButton;
        public final ImageView cardImage;

        CardButtonBinding(View holder) {
            this.cardButton = holder.findViewById(R.id.card_button);
            this.cardImage = holder.findViewById(R.id.card_image);
        }
    }

    // the point card: @id/point_card
    public static final class PointCardBinding {
        public final View pointCard;

        PointCardBinding(View root) {
            this.pointCard = root.findViewById(R.id.point_card);
        }
    }
}
