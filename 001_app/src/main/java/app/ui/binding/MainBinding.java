/*
 * Base binding for the main screen, holding a layout, a label text view and a MainViewModel field.
 * The 2 passed to ViewDataBinding reserves two observable slots, which the concrete binding uses
 * for two LiveData values.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.MainViewModel;

public abstract class MainBinding extends ViewDataBinding {
    public MainViewModel viewModel;
    public final LinearLayout firstLayout;
    public final TextView labelView;

    public MainBinding(DataBindingComponent component, View view, LinearLayout firstLayout, TextView labelView) {
        super(component, view, 2);
        this.firstLayout = firstLayout;
        this.labelView = labelView;
    }
}
