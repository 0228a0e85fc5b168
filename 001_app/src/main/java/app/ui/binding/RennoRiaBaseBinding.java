package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel;

/**
 * Abstract holder for the fuel-coupon card, its summary and detail views, the cardTheme include and
 * the view model. Every view field is final and set once in the constructor. viewModel alone is
 * not final and starts null.
 */
public abstract class RennoRiaBaseBinding extends ViewDataBinding {

    public static final int sNoState = 0;
    public final CardView cardView;
    public final LinearLayout summaryLayout;
    public final TextView titleText;
    public final CardView detailCardView;
    public final TextView detailText;
    public final ImageView detailIcon;
    public final LinearLayout useButton;
    public final RennoRiaItemBindingImpl cardTheme;
    public RennoRiaViewModel viewModel;

    public RennoRiaBaseBinding(DataBindingComponent dataBindingComponent, View view, CardView cardView, LinearLayout summaryLayout, TextView titleText, CardView detailCardView, TextView detailText, ImageView detailIcon, LinearLayout useButton, RennoRiaItemBindingImpl cardTheme) {
        super(dataBindingComponent, view, 6);
        this.cardView = cardView;
        this.summaryLayout = summaryLayout;
        this.titleText = titleText;
        this.detailCardView = detailCardView;
        this.detailText = detailText;
        this.detailIcon = detailIcon;
        this.useButton = useButton;
        this.cardTheme = cardTheme;
    }
}
