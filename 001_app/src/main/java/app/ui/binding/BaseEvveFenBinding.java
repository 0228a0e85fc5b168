package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel;

/**
 * Base of the default finish view's binding (view_finish_default): the finish button, its label and the view
 * model. EvveFenFinishBindingImpl binds them.
 */
public abstract class BaseEvveFenBinding extends ViewDataBinding {
    public EvveFenFinishViewModel viewModel;
    public final LinearLayout finishButton;
    public final TextView subtitleView;

    public BaseEvveFenBinding(DataBindingComponent component, View view, LinearLayout finishButton, TextView subtitleView) {
        super(component, view, 1);
        this.finishButton = finishButton;
        this.subtitleView = subtitleView;
    }
}
