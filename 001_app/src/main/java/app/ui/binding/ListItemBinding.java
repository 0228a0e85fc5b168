package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import databinding.DataBindingBase;
import databinding.DataBindingComponent;
import include.IncludeToolbarBinding;

public abstract class ListItemBinding extends DataBindingBase {
    public static final int defaultFlag = 0;
    public final IncludeToolbarBinding innerBinding;
    public final ConstraintLayout rootLayout;

    public ListItemBinding(DataBindingComponent component, View view, IncludeToolbarBinding innerBinding, ConstraintLayout rootLayout) {
        super(component, view, 0);
        this.innerBinding = innerBinding;
        this.rootLayout = rootLayout;
    }
}
