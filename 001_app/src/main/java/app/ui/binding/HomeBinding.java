/*
 * Base binding for the home screen. It holds title and subtitle texts, three container layouts and
 * a view model field. The 7 passed to ViewDataBinding reserves seven observable slots for the
 * concrete binding, and setViewModel is left abstract for that binding to implement.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.ui.viewmodel.HomeViewModel;

public abstract class HomeBinding extends ViewDataBinding {
    public HomeViewModel viewModel;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ConstraintLayout constraintLayout;
    public final LinearLayout linearLayout;
    public final FrameLayout frameLayout;

    public HomeBinding(DataBindingComponent component, View view, TextView titleView, TextView subtitleView, ConstraintLayout constraintLayout, LinearLayout linearLayout, FrameLayout frameLayout) {
        super(component, view, 7);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.constraintLayout = constraintLayout;
        this.linearLayout = linearLayout;
        this.frameLayout = frameLayout;
    }

    public abstract void setViewModel(HomeViewModel homeViewModel);
}
