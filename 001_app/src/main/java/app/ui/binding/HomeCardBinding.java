/*
 * Base binding for a home card layout, holding one CardView and a HomeViewModel field. The 1
 * passed to ViewDataBinding reserves one observable slot.
 */
package app.ui.binding;

import android.view.View;

import androidx.cardview.widget.CardView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.HomeViewModel;

public abstract class HomeCardBinding extends ViewDataBinding {
    public HomeViewModel viewModel;
    public final CardView cardView;

    public HomeCardBinding(DataBindingComponent component, View view, CardView cardView) {
        super(component, view, 1);
        this.cardView = cardView;
    }
}
