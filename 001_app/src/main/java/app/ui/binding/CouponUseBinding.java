/*
 * Base binding for the coupon-used dialog. It exposes the date and detail layouts, the two buttons
 * and a view model field that the concrete binding fills through setVariable. inflate builds it
 * from R.layout.dialog_completed_coupon.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.R;
import jp.co.lantera.ui.viewmodel.CouponUseViewModel;

public abstract class CouponUseBinding extends ViewDataBinding {
    public static final int defaultMode = 0;
    public CouponUseViewModel viewModel;
    public final LinearLayout dateLayout;
    public final LinearLayout detailLayout;
    public final Button completedButton;
    public final Button closeButton;

    public CouponUseBinding(DataBindingComponent component, View view, LinearLayout dateLayout, LinearLayout detailLayout, Button completedButton, Button closeButton) {
        super(component, view, 0);
        this.dateLayout = dateLayout;
        this.detailLayout = detailLayout;
        this.completedButton = completedButton;
        this.closeButton = closeButton;
    }

    /**
     * DataBindingUtil.inflate picks the concrete binding for this layout and returns it as this
     * type. attachToRoot decides whether the inflated view is added to root.
     */
    public static CouponUseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_completed_coupon, root, attachToRoot);
    }
}
