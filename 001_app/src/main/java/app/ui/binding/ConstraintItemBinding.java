/*
 * Base binding that holds four views of one item layout as final public fields, filled by a
 * subclass constructor. The 0 passed to ViewDataBinding means this layout observes no LiveData or
 * observable fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public abstract class ConstraintItemBinding extends ViewDataBinding {
    public final TextView textView;
    public final ConstraintLayout constraintLayout;
    public final View dividerView;
    public final View item;

    public ConstraintItemBinding(DataBindingComponent component, View view, TextView textView, ConstraintLayout constraintLayout, View dividerView, View item) {
        super(component, view, 0);
        this.textView = textView;
        this.constraintLayout = constraintLayout;
        this.dividerView = dividerView;
        this.item = item;
    }
}
