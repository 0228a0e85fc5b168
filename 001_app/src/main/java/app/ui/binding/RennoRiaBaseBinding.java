package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import X.c_2;
import X.h_2;
import jp.co.lantera.ui.viewmodel.RennoRiaViewModel;

/**
 * Abstract holder for the fuel-coupon card, its summary and detail views, the cardTheme object and
 * the view model. Every view field is final and set once in the constructor. viewModel alone is
 * not final and starts null.
 */
public abstract class RennoRiaBaseBinding extends h_2 {

    public static final int sNoState = 0;
    public final CardView cardView;
    public final LinearLayout summaryLayout;
    public final TextView titleText;
    public final CardView detailCardView;
    public final TextView detailText;
    public final ImageView detailIcon;
    public final LinearLayout detailLayout;
    public final CardTheme cardTheme;
    public RennoRiaViewModel viewModel;

    public RennoRiaBaseBinding(c_2 dataBindingComponent, View view, CardView cardView, LinearLayout summaryLayout, TextView titleText, CardView detailCardView, TextView detailText, ImageView detailIcon, LinearLayout detailLayout, CardTheme cardTheme) {
        super(dataBindingComponent, view, 6);
        this.cardView = cardView;
        this.summaryLayout = summaryLayout;
        this.titleText = titleText;
        this.detailCardView = detailCardView;
        this.detailText = detailText;
        this.detailIcon = detailIcon;
        this.detailLayout = detailLayout;
        this.cardTheme = cardTheme;
    }
}
