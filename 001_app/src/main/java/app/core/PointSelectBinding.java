package app.core;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of the point-card choice dialog (layout point_select), built by
 * app.home2.PointSelectDialogFragment from the views it finds: the root and the three option rows.
 */
public final class PointSelectBinding implements ViewBinding {
    private final LinearLayout rootView;
    // @id/first_option
    public final LinearLayout firstOption;
    // @id/second_option
    public final LinearLayout secondOption;
    // @id/third_option
    public final LinearLayout thirdOption;

    public PointSelectBinding(LinearLayout rootView, LinearLayout firstOption, LinearLayout secondOption, LinearLayout thirdOption) {
        this.rootView = rootView;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
