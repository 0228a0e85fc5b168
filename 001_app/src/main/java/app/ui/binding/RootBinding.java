/*
 * Base binding that keeps the root ConstraintLayout of its layout as a field. The 0 passed to
 * ViewDataBinding means nothing is observed.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public abstract class RootBinding extends ViewDataBinding {
    public static final int defaultFlag = 0;
    public final ConstraintLayout rootLayout;

    public RootBinding(DataBindingComponent component, View view, ConstraintLayout rootLayout) {
        super(component, view, 0);
        this.rootLayout = rootLayout;
    }
}
