package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import databinding.DataBindingBase;
import databinding.DataBindingComponent;

public abstract class ConstraintItemBinding extends DataBindingBase {
    public final TextView subtitleView;
    public final ConstraintLayout rootLayout;
    public final View dividerView;
    public final View item;

    public ConstraintItemBinding(DataBindingComponent component, View view, TextView subtitleView, ConstraintLayout rootLayout, View dividerView, View item) {
        super(component, view, 0);
        this.subtitleView = subtitleView;
        this.rootLayout = rootLayout;
        this.dividerView = dividerView;
        this.item = item;
    }
}
