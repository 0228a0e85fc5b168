package app.ui.binding;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the home screen's card header include, whose root is the card (HomeBinding2.headerBinding).
 */
public final class HomeHeaderBinding implements ViewBinding {
    private final CardView rootView;

    public HomeHeaderBinding(CardView rootView) {
        this.rootView = rootView;
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }
}
