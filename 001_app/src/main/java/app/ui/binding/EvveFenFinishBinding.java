package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import databinding.DataBindingBase;
import databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel;

public abstract class EvveFenFinishBinding extends DataBindingBase {
    public EvveFenFinishViewModel viewModel;
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;

    public EvveFenFinishBinding(DataBindingComponent component, View view, LinearLayout firstLayout, LinearLayout secondLayout) {
        super(component, view, 1);
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }
}
