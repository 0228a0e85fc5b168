package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import databinding.DataBindingBase;
import databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.CouponUseViewModel;

public abstract class CouponUseBinding extends DataBindingBase {
    public static final int defaultMode = 0;
    public CouponUseViewModel viewModel;
    public final LinearLayout dateLayout;
    public final LinearLayout detailLayout;

    public CouponUseBinding(DataBindingComponent component, View view, LinearLayout dateLayout, LinearLayout detailLayout) {
        super(component, view, 0);
        this.dateLayout = dateLayout;
        this.detailLayout = detailLayout;
    }
}
