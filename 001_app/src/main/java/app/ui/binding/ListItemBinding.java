/*
 * Base binding for R.layout.dialog_find_ss, holding the binding of an included toolbar and the
 * root ConstraintLayout. The 0 passed to ViewDataBinding means nothing is observed. inflate
 * returns the concrete binding that DataBindingUtil creates for that layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import jp.co.lantera.R;

public abstract class ListItemBinding extends ViewDataBinding {
    public static final int defaultFlag = 0;
    public final IncludeToolbarBinding navigationHeader;
    public final ConstraintLayout rootLayout;

    public ListItemBinding(DataBindingComponent component, View view, IncludeToolbarBinding navigationHeader, ConstraintLayout rootLayout) {
        super(component, view, 0);
        this.navigationHeader = navigationHeader;
        this.rootLayout = rootLayout;
    }

    public static ListItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_find_ss, root, attachToRoot);
    }
}
