package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import X.c_2;
import X.h_2;
import jp.co.lantera.ui.viewmodel.CouponUseViewModel;

/**
 * Abstract holder for the coupon-use container, icon and coupon views plus the view model.
 * Subclasses read viewModel when binding.
 */
public abstract class CouponUseBaseBinding extends h_2 {

    public static final int sNoState = 0;
    public final LinearLayout container;
    public final ImageView icon;
    public final LinearLayout couponLayout;
    public CouponUseViewModel viewModel;

    public CouponUseBaseBinding(c_2 dataBindingComponent, View view, LinearLayout containerView, ImageView icon, LinearLayout couponLayout) {
        super(dataBindingComponent, view, 2);
        this.container = containerView;
        this.icon = icon;
        this.couponLayout = couponLayout;
    }
}
