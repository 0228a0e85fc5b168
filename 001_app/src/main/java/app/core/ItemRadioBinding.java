package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import jp.co.lantera.R;

/**
 * View binding of a spinner's drop-down row with a radio button (layout layout_spinner_item, the
 * running QR screens' row), bound by app.qr.SelectionAdapter.
 */
public final class ItemRadioBinding implements ViewBinding {
    private final LinearLayout rootView;
    // @id/itemName
    public final TextView itemText;
    // @id/itemRadioButton
    public final RadioButton itemRadioButton;
    // @id/borderLine
    public final View divider;

    private ItemRadioBinding(LinearLayout rootView, TextView itemText, RadioButton itemRadioButton, View divider) {
        this.rootView = rootView;
        this.itemText = itemText;
        this.itemRadioButton = itemRadioButton;
        this.divider = divider;
    }

    public static ItemRadioBinding bind(View rootView) {
        return new ItemRadioBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.itemName),
                rootView.findViewById(R.id.itemRadioButton),
                rootView.findViewById(R.id.borderLine));
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
