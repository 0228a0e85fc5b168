package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import databinding.DataBindingBase;
import databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.MySSViewModel;

public abstract class MySSBinding extends DataBindingBase {
    public MySSViewModel viewModel;
    public final LinearLayout firstLayout;
    public final TextView labelView;

    public MySSBinding(DataBindingComponent component, View view, LinearLayout firstLayout, TextView labelView) {
        super(component, view, 1);
        this.firstLayout = firstLayout;
        this.labelView = labelView;
    }

    public abstract void setViewModel(MySSViewModel mySSViewModel);
}
