package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.lantera.R;

/**
 * View binding of the My SS picker dialog (layout dialog_favorite_station, MySSDialogFragment).
 */
public final class DialogFavoriteStationBinding implements ViewBinding {
    private final LinearLayout rootView;
    // @id/close_button
    public final TextView closeButton;
    // @id/store_list
    public final RecyclerView storeList;
    // @id/evve_fen_button
    public final TextView evveFenButton;

    private DialogFavoriteStationBinding(LinearLayout rootView, TextView closeButton, RecyclerView storeList, TextView evveFenButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.storeList = storeList;
        this.evveFenButton = evveFenButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogFavoriteStationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_favorite_station, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds the dialog's root view; throws NullPointerException naming the first view it lacks. */
    public static DialogFavoriteStationBinding bind(View rootView) {
        int id = 0;
        missing: {
            id = R.id.close_button;
            TextView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missing;
            }
            id = R.id.store_list;
            RecyclerView storeList = ViewBindings.findChildViewById(rootView, id);
            if (storeList == null) {
                break missing;
            }
            id = R.id.evve_fen_button;
            TextView evveFenButton = ViewBindings.findChildViewById(rootView, id);
            if (evveFenButton == null) {
                break missing;
            }
            return new DialogFavoriteStationBinding((LinearLayout) rootView, closeButton, storeList, evveFenButton);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
