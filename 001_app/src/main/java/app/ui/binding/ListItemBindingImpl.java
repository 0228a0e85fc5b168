/*
 * Wires the find dialog layout without any data. The view constructor collects three views with
 * mapBindings and binds the toolbar include. After that there is nothing to update, so setVariable
 * rejects every id and executeBindings only clears the dirty flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentContainerView;
import jp.co.lantera.R;

public final class ListItemBindingImpl extends ListItemBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        // include_toolbar and find_ss_container sit at slots 1 and 2. Slot 0 is read below as the
        // root ConstraintLayout.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.include_toolbar, 1);
        sViewsWithIds.put(R.id.find_ss_container, 2);
    }

    public ListItemBindingImpl(DataBindingComponent component, View view, IncludeToolbarBinding includeToolbarBinding, ConstraintLayout constraintLayout) {
        super(component, view, includeToolbarBinding, constraintLayout);
    }

    public ListItemBindingImpl(View view) {
        // The 3 sizes the array for slots 0 to 2.
        this(view, mapBindings(null, view, 3, null, sViewsWithIds));
    }

    private ListItemBindingImpl(View view, Object[] views) {
        // The toolbar include may be absent, in which case the binding is built
        // with a null toolbar.
        this(null, view, views[1] != null ? IncludeToolbarBinding.bind((View) views[1]) : null, (ConstraintLayout) views[0]);
        FragmentContainerView fragmentContainer = (FragmentContainerView) views[2];
        // invalidateAll then overwrites -1 with 1, the only bit this binding uses.
        // hasPendingBindings reports it until executeBindings clears it.
        this.mDirtyFlags = -1L;
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
