/*
 * Base binding for a screen holding an ss select layout, a label and a MySSViewModel field. The 1
 * passed to ViewDataBinding reserves one observable slot, and setViewModel is left to the concrete
 * binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.MySSViewModel;

public abstract class MySSBinding extends ViewDataBinding {
    public MySSViewModel viewModel;
    public final LinearLayout ssSelectView;
    public final TextView labelView;

    public MySSBinding(DataBindingComponent component, View view, LinearLayout ssSelectView, TextView labelView) {
        super(component, view, 1);
        this.ssSelectView = ssSelectView;
        this.labelView = labelView;
    }

    public abstract void setViewModel(MySSViewModel mySSViewModel);
}
