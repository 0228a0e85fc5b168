/*
 * Builds a data binding for a layout whose root is a ConstraintLayout holding a container view,
 * both found by mapBindings through sViewsWithIds. With no variables, its only state is the dirty
 * flag: construction and invalidateAll() set it and request a rebind, hasPendingBindings() reports
 * it, and executeBindings() zeroes it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentContainerView;
import jp.co.lantera.R;

/**
 * Binding with no bound expressions: executeBindings() only clears the flags and updates no view.
 */
public final class ContentLayoutBinding extends RootBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        // R.id.container takes slot 1 of the array mapBindings fills; slot 0 is read as the
        // ConstraintLayout root.
        sViewsWithIds.put(R.id.container, 1);
    }

    public ContentLayoutBinding(DataBindingComponent component, View view, ConstraintLayout constraintLayout) {
        super(component, view, constraintLayout);
    }

    public ContentLayoutBinding(View view) {
        // Two slots are requested, one more than the highest slot id 1.
        this(view, mapBindings(null, view, 2, null, sViewsWithIds));
    }

    private ContentLayoutBinding(View view, Object[] views) {
        this(null, view, (ConstraintLayout) views[0]);
        FragmentContainerView fragmentContainer = (FragmentContainerView) views[1];
        // The -1 is overwritten with 1 when invalidateAll() runs at the end of this constructor.
        this.dirtyFlags = -1L;
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public static ContentLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_settings, root, attachToRoot);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected, since the layout binds none.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 1 is the only flag this binding uses; any nonzero value makes hasPendingBindings()
            // return true.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Nothing is observed, so no change ever marks this binding dirty. Only invalidateAll() sets a flag.
     */
    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
