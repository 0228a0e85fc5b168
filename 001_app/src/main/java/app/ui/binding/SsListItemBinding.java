package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of one station row of the store list (layout ss_list_item, made by StoreListAdapter, which checks
 * that the row holds its icon and name).
 */
public final class SsListItemBinding implements ViewBinding {
    private final LinearLayout rootView;
    // @id/ss_list_name
    public final TextView ssName;

    public SsListItemBinding(LinearLayout rootView, TextView ssName) {
        this.rootView = rootView;
        this.ssName = ssName;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
