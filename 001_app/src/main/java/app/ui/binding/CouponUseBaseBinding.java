/*
 * Abstract base for the coupon-use dialog binding, holding its container, icon, coupon layout and
 * close button in final fields, and the view model in a mutable field that a subclass such as
 * CouponDetailBinding2 assigns in setVariable() and reads while binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.CouponUseViewModel;

public abstract class CouponUseBaseBinding extends ViewDataBinding {

    public static final int sNoState = 0;
    public final LinearLayout container;
    public final ImageView icon;
    public final LinearLayout couponLayout;
    public final Button closeButton;
    public CouponUseViewModel viewModel;

    public CouponUseBaseBinding(DataBindingComponent dataBindingComponent, View view, LinearLayout containerView, ImageView icon, LinearLayout couponLayout, Button closeButton) {
        // The 2 is the count of observed local fields, matching the LiveData registrations under
        // ids 0 and 1 in CouponDetailBinding2.
        super(dataBindingComponent, view, 2);
        this.container = containerView;
        this.icon = icon;
        this.couponLayout = couponLayout;
        this.closeButton = closeButton;
    }

    public static CouponUseBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil.inflate returns the generated binding the library maps to this layout,
        // typed here as the base.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_use_coupon, root, attachToRoot);
    }
}
