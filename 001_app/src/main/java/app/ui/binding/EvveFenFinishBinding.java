/*
 * Base binding for a finish screen, holding two button layouts and a view model field. The 1
 * passed to ViewDataBinding reserves one slot for an observed LiveData.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.EvveFenFinishViewModel;

public abstract class EvveFenFinishBinding extends ViewDataBinding {
    public EvveFenFinishViewModel viewModel;
    public final LinearLayout openMainButton;
    public final LinearLayout signUpButton;

    public EvveFenFinishBinding(DataBindingComponent component, View view, LinearLayout openMainButton, LinearLayout signUpButton) {
        super(component, view, 1);
        this.openMainButton = openMainButton;
        this.signUpButton = signUpButton;
    }
}
